/*
 * Robolectric tests of house-loan bills. They cover adding a loan through AddBillHouseActivity,
 * and editing, viewing and deleting one from BillHouseListActivity. They also check the instalment
 * that the home card and the detail screen show for a loan entered by its total. Loans reach the
 * backend either through the form or directly through call("bill.save"). The tests then check the
 * stored bills() entries and, after the list is paused and resumed, the screens.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.bill.AddBillHouseActivity;
import com.talnevio.anteater.activity.bill.BillHouseDetailActivity;
import com.talnevio.anteater.activity.bill.BillHouseListActivity;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.stubserver.Bills;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class HouseLoanTest extends AppTest {

    @Test
    public void addAFundLoanAfterTheRequiredFields() {
        // The list is opened from the house row of the manual-entry screen; its right image button
        // starts the add form.
        BillHouseListActivity list = openFromManualEntry(BillHouseListActivity.class, R.id.ll_addbillinput_house).get();
        click(list.getRightImageView());
        Intent addIntent = started(list);
        assertEquals(AddBillHouseActivity.class.getName(), addIntent.getComponent().getClassName());
        AddBillHouseActivity add = start(AddBillHouseActivity.class, addIntent);
        // Submitting the empty form must show the error_editnumber toast before any field is
        // filled.
        click(add.findViewById(R.id.bt_addbillhouse));
        assertEquals(add.getString(R.string.error_editnumber), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(add.findViewById(R.id.ll_addbillhouse_loan));
        // Picker position 0 ends up stored as loan_type 1, as asserted below.
        pick(0);
        type(add, R.id.et_addbillhouse_name, "学区房");
        click(add.findViewById(R.id.ll_addbillhouse_dueday));
        // pickDay(10) comes back as due_day "10" in the stored info.
        pickDay(10);
        type(add, R.id.et_addbillhouse_period, "120");
        type(add, R.id.et_addbillhouse_monthpay, "3200");
        click(add.findViewById(R.id.bt_addbillhouse));
        // After confirming, the form goes back to MainActivity and the new bill is the last one
        // stored.
        clickInDialog("确定");
        assertEquals(MainActivity.class.getName(), started(add).getComponent().getClassName());
        Bills.Bill bill = bills().get(bills().size() - 1);
        assertEquals(9200, bill.type);
        // The loan fields are kept as JSON in the bill's info string and are decoded here with the
        // app's own Gson setup.
        BillDetailInfoModel info = GsonHelper.createGson().fromJson(bill.info, BillDetailInfoModel.class);
        assertEquals(1, info.loan_type);
        assertEquals("10", info.due_day);
        assertEquals("3200", info.month_pay);
        assertEquals("120", info.period_remain);
    }

    @Test
    public void editDetailAndDeleteTheDemoLoan() throws Exception {
        ActivityController<BillHouseListActivity> controller = openFromManualEntry(BillHouseListActivity.class, R.id.ll_addbillinput_house);
        // A second loan is saved directly, and pausing and resuming the list shows it next to the
        // demo loan, hence the two data rows waited for below.
        call("bill.save", "type=9200&name=老房子&loan_type=1&calc_type=1&due_day=3&month_pay=1800&period_remain=60");
        controller.pause().resume();
        BillHouseListActivity activity = controller.get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_billhouselist)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // The first data row comes right after any header views, so this is the demo loan's
        // position.
        int row = list.getHeaderViewsCount();
        click(list.getAdapter().getView(row, null, list).findViewById(R.id.iv_item_billhouse_edit));
        AddBillHouseActivity edit = start(AddBillHouseActivity.class, started(activity));
        // The edit form opens already filled with the demo loan's name and loan type.
        assertEquals("幸福家园", ((android.widget.TextView) edit.findViewById(R.id.et_addbillhouse_name)).getText().toString());
        assertEquals("商业贷款", ((android.widget.TextView) edit.findViewById(R.id.tv_addbillhouse_loan)).getText().toString());
        type(edit, R.id.et_addbillhouse_monthpay, "5000");
        click(edit.findViewById(R.id.bt_addbillhouse));
        clickInDialog("确定");
        // The stored month_pay changes to the typed value. Once resumed, the list shows it with
        // grouping and two decimals, as 5,000.00.
        assertEquals("5000", bills().get(2).value("month_pay"));
        controller.pause().resume();
        waitFor(() -> "5,000.00".equals(((android.widget.TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_item_billhouse_pay)).getText().toString()));

        clickItem(list, row);
        Intent detailIntent = started(activity);
        assertEquals(BillHouseDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        BillHouseDetailActivity detail = start(BillHouseDetailActivity.class, detailIntent);
        ListView records = ((PullToRefreshListView) detail.findViewById(R.id.lv_billhousedetail)).getRefreshableView();
        // the demo loan, made 14 months ago, has paid its monthly dues since
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() > records.getHeaderViewsCount() + records.getFooterViewsCount());

        // Deleting from the row asks for confirmation; afterwards four bills remain.
        click(list.getAdapter().getView(row, null, list).findViewById(R.id.iv_item_billhouse_del));
        clickInDialog("确定");
        waitForToast("删除成功");
        assertEquals(4, bills().size());

        // the other loan deleted on another device: the list empties; a new loan then shows
        // without the empty prompt
        for (com.talnevio.stubserver.Bills.Bill bill : new java.util.ArrayList<>(bills())) {
            // Every remaining bill of type 9200 is deleted through call, iterating over a copy of
            // bills().
            if (bill.type == 9200) call("bill.delete", "id=" + bill.id);
        }
        View prompt = activity.findViewById(R.id.prompt);
        controller.pause().resume();
        // With no loans left, the prompt view must appear and no data rows remain.
        waitFor(() -> prompt.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        call("bill.save", "type=9200&name=新房&loan_type=1&calc_type=1&due_day=8&month_pay=2100&period_remain=120");
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // Once a loan is back, the prompt is hidden again.
        assertEquals(View.GONE, prompt.getVisibility());
    }

    /** A commercial loan entered by its total over 240 months: rate type 0 a discount on the base rate, 1 a fixed rate. */
    private static AddBillHouseActivity submitCommercialByTotal(int dueDay, String periodsLeft, String total, int rateType, String rate) {
        // Nothing is confirmed here, so each caller either accepts the dialog or checks the
        // refusal toast.
        AddBillHouseActivity add = start(AddBillHouseActivity.class);
        click(add.findViewById(R.id.ll_addbillhouse_loan));
        pick(1);
        click(add.findViewById(R.id.rb_addbillhouse_2));
        type(add, R.id.et_addbillhouse_name, "公寓");
        click(add.findViewById(R.id.ll_addbillhouse_dueday));
        pickDay(dueDay);
        type(add, R.id.et_addbillhouse_period, periodsLeft);
        type(add, R.id.et_addbillhouse_periodall, "240");
        type(add, R.id.et_addbillhouse_totalpay, total);
        click(add.findViewById(R.id.ll_addbillhouse_interest));
        pick(rateType);
        type(add, R.id.et_addbillhouse_interest, rate);
        click(add.findViewById(R.id.bt_addbillhouse));
        return add;
    }

    @Test
    public void aLoanByItsTotalDueOnThe30thOpenedFromHome() {
        startMain();
        // Due day 30, all 240 periods left, 600000 in total at a fixed rate of 4.9.
        AddBillHouseActivity add = submitCommercialByTotal(30, "240", "600000", 1, "4.9");
        clickInDialog("确定");

        // the home card: equal instalments of 600000 over 240 months at 4.9%, due on the 30th or the month's last day
        MainActivity home = start(MainActivity.class, started(add));
        ListView list = home.findViewById(R.id.lv_home);
        // A one-element array lets the lambda record the row it finds. Positions 0 and the last
        // are skipped as non-loan items.
        int[] row = {-1};
        waitFor(() -> {
            for (int i = 1; i < list.getAdapter().getCount() - 1; i++) if ("公寓".equals(((BillDetailModel) list.getAdapter().getItem(i)).name)) row[0] = i;
            return row[0] > 0;
        });
        BillDetailModel card = (BillDetailModel) list.getAdapter().getItem(row[0]);
        // With r = 0.049 / 12 ≈ 0.0040833 and (1 + r)^240 ≈ 2.66, the instalment 600000 · r · 2.66
        // / 1.66 comes to 3926.66.
        assertEquals("3926.66", card.amount);
        java.time.LocalDate due = java.time.LocalDate.parse(card.due_date);
        // In a 30- or 31-day month the due day is the 30th; in February it is the 28th or 29th.
        assertEquals(Math.min(30, due.lengthOfMonth()), due.getDayOfMonth());
        clickItem(list, row[0]);
        BillHouseDetailActivity detail = start(BillHouseDetailActivity.class, started(home));
        assertEquals("3,926.66元", ((android.widget.TextView) detail.findViewById(R.id.tv_billhousedetail_monthpay)).getText().toString());
        // If the due date is still ahead, all 240 periods remain. If it is today or past, one has
        // already fallen due and 239 show.
        String periods = due.isAfter(java.time.LocalDate.now()) ? "240期" : "239期";
        assertEquals(periods, ((android.widget.TextView) detail.findViewById(R.id.tv_billhousedetail_period)).getText().toString());
    }

    @Test
    public void aDiscountBelowHalfIsRefused() {
        // Rate type 0 with 40 is a 40% discount, under the 50% floor, so the form refuses it with
        // a toast.
        submitCommercialByTotal(1, "100", "800000", 0, "40");
        assertEquals("折扣最低为50%", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
