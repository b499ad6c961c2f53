/*
 * Drives the bill screens against the test server: the paged all-bills list and its retry after a
 * failed page, then the credit-card list, one card's detail with its repayment actions and
 * statements, and deleting the other card. Each test starts the main screen first and seeds or
 * reads bills through the AppTest helpers. Each next screen is started from the intent the
 * previous one queued, so the class-name checks also prove the navigation.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.bill.BillAllListActivity;
import com.talnevio.anteater.activity.bill.BillCreditDetailActivity;
import com.talnevio.anteater.activity.bill.BillCreditListActivity;
import com.talnevio.anteater.activity.bill.BillHouseDetailActivity;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.GsonHelper;

import org.junit.Test;

public class BillsTest extends AppTest {

    /**
     * The position is the adapter's own, so any header rows count toward it.
     */
    private static BillDetailModel item(ListView list, int position) {
        return (BillDetailModel) list.getAdapter().getItem(position);
    }

    @Test
    public void allBillsArePagedAndOpenByType() throws Exception {
        MainActivity main = startMain();
        // Twenty saved bills fill exactly the first page, so any further rows can only come from a
        // pull-up.
        for (int i = 0; i < 20; i++) call("bill.save", "type=9100&name=car" + i + "&due_day=10&month_pay=100&period_remain=12");
        click(((View) main.findViewById(R.id.ll_head_home_allbill)));
        Intent all = started(main);
        assertEquals(BillAllListActivity.class.getName(), all.getComponent().getClassName());
        BillAllListActivity activity = start(BillAllListActivity.class, all);
        PullToRefreshListView pull = activity.findViewById(R.id.lv_billall);
        ListView list = pull.getRefreshableView();
        // Adapter counts include the pull list's header and footer rows, so those are added to the
        // 20 expected bills.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        // BOTH means the list takes a pull-down refresh as well as pull-up paging.
        assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
        // a next page that fails is asked for again by the next pull
        server.setDown(true);
        pullUp(pull);
        waitForToast("与服务器通信失败, 请稍后再试");
        server.setDown(false);
        // Drains every intent the activity has queued, such as one caused by the failure, so the
        // started() call below sees only the screen opened by the tap.
        while (started(activity) != null) { }
        pullUp(pull);
        // The retried page brings the list to 24 bills, four more than were saved, and one of them
        // must have id_type 9200 for the loop below.
        waitFor(() -> list.getAdapter().getCount() == 24 + list.getHeaderViewsCount() + list.getFooterViewsCount());
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Rows that are not bills, such as headers, fail the instanceof check and are skipped.
            if (row instanceof BillDetailModel && ((BillDetailModel) row).id_type == 9200) {
                clickItem(list, i);
                Intent detail = started(activity);
                assertEquals(BillHouseDetailActivity.class.getName(), detail.getComponent().getClassName());
                return;
            }
        }
        // Reached only when no listed bill has id_type 9200.
        throw new AssertionError("no house loan listed");
    }

    @Test
    public void creditCardsListDetailWithStatementsAndDelete() throws Exception {
        startMain();
        // nothing in the app starts this list; it is started as its own screen
        BillCreditListActivity activity = start(BillCreditListActivity.class);
        ListView list = activity.findViewById(R.id.lv_billcreditlist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The two cards may come in either order, so the row whose info_create JSON decodes to
        // card_no 6688 is found first; its index is 0 or 1.
        int zhaoshang = "6688".equals(GsonHelper.createGson().fromJson(item(list, 0).info_create, BillDetailInfoModel.class).card_no) ? 0 : 1;
        assertEquals("招商银行(6688)", ((TextView) list.getAdapter().getView(zhaoshang, null, list).findViewById(R.id.tv_item_billcredit_name)).getText().toString());
        clickItem(list, zhaoshang);
        Intent detailIntent = started(activity);
        assertEquals(BillCreditDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        BillCreditDetailActivity detail = start(BillCreditDetailActivity.class, detailIntent);
        assertEquals("招商银行(6688)", ((TextView) detail.findViewById(R.id.titlebar_title)).getText().toString());
        // The day line counts 5 days to repayment for this card.
        assertEquals("还有5天还款", ((TextView) detail.findViewById(R.id.tv_billcreditdetail_day)).getText().toString());
        assertReadable(detail.findViewById(R.id.tv_item_homenotice_limitday));
        assertReadable(detail.findViewById(R.id.tv_item_homenotice_amount));
        assertEquals("立即还款", detail.getRightTextView().getText().toString());
        click(detail.getRightTextView());
        // The app-payment choice ends in a not-installed toast, since that app is absent on the
        // test device.
        click(popup().getContentView().findViewById(R.id.ll_repayment_wechat));
        assertEquals("您还没有安装微信", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(detail.getRightTextView());
        // The second popup's submit asks for confirmation; once confirmed, the card is marked paid
        // and the title-bar button text changes.
        click(popup().getContentView().findViewById(R.id.tv_repayment_submit));
        clickInDialog("确定");
        waitForToast("设置成功");
        assertEquals("已还清", detail.getRightTextView().getText().toString());
        ListView records = ((PullToRefreshListView) detail.findViewById(R.id.lv_billcreditdetail)).getRefreshableView();
        // Statements are counted without the pull list's header and footer rows; two are expected.
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() - records.getHeaderViewsCount() - records.getFooterViewsCount() == 2);

        // 1 - zhaoshang is the other card's row; the delete icon is clicked on a row view built
        // here from the adapter, not one on screen.
        click(list.getAdapter().getView(1 - zhaoshang, null, list).findViewById(R.id.iv_item_billcredit_del));
        waitForToast("删除成功");
        assertEquals(1, list.getAdapter().getCount());
        // Only the 6688 card remains, at position 0.
        assertEquals("6688", GsonHelper.createGson().fromJson(item(list, 0).info_create, BillDetailInfoModel.class).card_no);
    }
}
