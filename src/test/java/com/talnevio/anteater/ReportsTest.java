/*
 * Tests for the fund and social report screens, both served by FundActivity and the stub server's
 * calculators. A flow chooses a city through ChooseCityActivity, picks a login type from a popup
 * and fills the per-field rows. It then submits, on the fund report after a captcha. The panels
 * ll_fund_0, ll_fund_1 and ll_fund_9 mark the screen's states as the tests reach them. Reopening
 * with the same intent checks that the bound state persists.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevio.anteater.activity.ChooseCityActivity;
import com.talnevio.anteater.activity.FundActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.model.FundResultModel;

import org.junit.Test;

public class ReportsTest extends AppTest {

    private static void chooseCity(FundActivity fund, String name) {
        click(fund.findViewById(R.id.ll_fund_city));
        // The chooser is started for a result with an empty reportcities extra.
        Intent request = shadowOf(fund).getNextStartedActivityForResult().intent;
        assertEquals("", request.getStringExtra("reportcities"));
        // Robolectric does not run the requested activity by itself, so the request intent is used
        // to start the chooser here.
        ChooseCityActivity choose = start(ChooseCityActivity.class, request);
        ListView list = choose.findViewById(R.id.lv_choosecity);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        tap(withText(list, name));
        // The chooser's result code and intent are passed back to the fund screen by hand, as the
        // system would on return.
        shadowOf(fund).receiveResult(request, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    /** Types into the login type's fields, as the rows' edit boxes do. */
    private static void fill(FundActivity fund, String... values) {
        ListView fields = fund.findViewById(R.id.lv_fund);
        for (int i = 0; i < values.length; i++) {
            ((TextView) fields.getAdapter().getView(i, null, fields).findViewById(R.id.et_item_fund)).setText(values[i]);
        }
    }

    private static void pickLoginType(FundActivity fund, int index) {
        View types = fund.findViewById(R.id.ll_fund_logintype_invisible);
        // The login type row appears only after the chosen city's types have loaded.
        waitFor(() -> types.getVisibility() == View.VISIBLE);
        click(fund.findViewById(R.id.ll_fund_logintype));
        waitFor(() -> popupList().getAdapter().getCount() == 2);
        pick(index);
    }

    @Test
    public void fundReportWithCaptchaThenUnbound() {
        MainActivity main = startMain();
        GridView acts = main.findViewById(R.id.gv_head_home);
        // The home tab has seven shortcuts; item 1 opens the fund report.
        waitFor(() -> acts.getAdapter() != null && acts.getAdapter().getCount() == 7);
        clickItem(acts, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        FundActivity fund = start(FundActivity.class, open);
        assertEquals("公积金查询", ((TextView) fund.findViewById(R.id.titlebar_title)).getText().toString());
        // ll_fund_0 is the screen's unbound starting panel.
        waitFor(() -> fund.findViewById(R.id.ll_fund_0).getVisibility() == View.VISIBLE);
        chooseCity(fund, "北京");
        pickLoginType(fund, 0);
        assertEquals(View.VISIBLE, fund.findViewById(R.id.ll_fund_code).getVisibility());
        // The stub server keeps the last captcha issued for the user's mobile number; the test
        // types a wrong code first, then the real one.
        waitFor(() -> server.calculators.lastCaptcha("13800000000") != null);
        fill(fund, "110101199001011234", "123456");
        type(fund, R.id.et_fund_code, "wrong");
        click(fund.findViewById(R.id.bt_fund));
        waitForToast("验证码错误");
        // Tapping the captcha image requests a fresh one, so the wait is for the newly issued
        // code.
        click(fund.findViewById(R.id.iv_fund_code));
        waitFor(() -> server.calculators.lastCaptcha("13800000000") != null);
        type(fund, R.id.et_fund_code, server.calculators.lastCaptcha("13800000000"));
        click(fund.findViewById(R.id.bt_fund));
        View bound = fund.findViewById(R.id.ll_fund_9);
        waitFor(() -> bound.getVisibility() == View.VISIBLE);
        ListView report = fund.findViewById(R.id.lv_fund_result);
        // The report's first row is the account holder's name.
        FundResultModel name = (FundResultModel) report.getAdapter().getItem(0);
        assertEquals("张三", name.value);
        boolean balance = false;
        // The balance row's position is not fixed, so every row is scanned.
        for (int i = 0; i < report.getAdapter().getCount(); i++) {
            balance |= "86,543.21元".equals(((FundResultModel) report.getAdapter().getItem(i)).value);
        }
        assertEquals(true, balance);
        // opened again while bound, its title-bar unbind asks first too
        FundActivity again = start(FundActivity.class, open);
        waitFor(() -> again.findViewById(R.id.ll_fund_9).getVisibility() == View.VISIBLE);
        click(again.getRightTextView());
        // Cancelling the confirmation leaves the binding in place.
        clickInDialog("取消");
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_fund_9).getVisibility());
        assertEquals("解除绑定", fund.getRightTextView().getText().toString());
        click(fund.getRightTextView());
        // Confirming unbinds on the server and returns the first screen to its starting panel.
        clickInDialog("确定");
        waitForToast("解绑成功");
        assertEquals(View.VISIBLE, fund.findViewById(R.id.ll_fund_0).getVisibility());
    }

    @Test
    public void socialReportIsPendingThenBound() {
        startMain();
        // A type_report of "2" selects the social report.
        FundActivity social = start(FundActivity.class, new Intent().putExtra("type_report", "2"));
        waitFor(() -> social.findViewById(R.id.ll_fund_0).getVisibility() == View.VISIBLE);
        chooseCity(social, "上海");
        pickLoginType(social, 1);
        // The second login type needs no captcha, so the code row is hidden.
        assertEquals(View.GONE, social.findViewById(R.id.ll_fund_code).getVisibility());
        fill(social, "110101199001011234", "bad");
        click(social.findViewById(R.id.bt_fund));
        waitForToast("用户名或密码错误");
        fill(social, "110101199001011234", "123456");
        click(social.findViewById(R.id.bt_fund));
        // After a successful submit the social report shows ll_fund_1; only a later open shows the
        // bound report.
        waitFor(() -> social.findViewById(R.id.ll_fund_1).getVisibility() == View.VISIBLE);
        FundActivity again = start(FundActivity.class, new Intent().putExtra("type_report", "2"));
        waitFor(() -> again.findViewById(R.id.ll_fund_9).getVisibility() == View.VISIBLE);
        ListView report = again.findViewById(R.id.lv_fund_result);
        boolean title = false;
        for (int i = 0; i < report.getAdapter().getCount(); i++) {
            title |= "养老保险缴费记录".equals(((FundResultModel) report.getAdapter().getItem(i)).title);
        }
        assertEquals(true, title);
    }
}
