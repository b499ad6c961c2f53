/*
 * Robolectric tests of the home screen of MainActivity. Each test starts it with startMain and
 * waits on the lv_home list, whose adapter holds one leading item, the coming dues as
 * BillDetailModel rows, and one trailing item. One test checks the summary header against the
 * dues. Two drive a due's repayment button to the paid state, both ending in the shared
 * assertPaidAfterConfirming. The last covers the shortcut grid and a pull-to-refresh that empties
 * the list once the bills are deleted through call.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.CommonUtils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class HomeTest extends AppTest {

    /**
     * Reads a view's current text by id; every id passed here must be a TextView, or the cast
     * fails.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheSummaryAndTheComingDues() {
        MainActivity activity = startMain();
        final ListView list = activity.findViewById(R.id.lv_home);
        // Six adapter items are the four dues plus one item before and one after them. Also
        // waiting for the bill-count text keeps the header assertions below from running before
        // the summary is filled.
        waitFor(() -> list.getAdapter().getCount() == 2 + 4 && text(activity, R.id.tv_home_allbill).equals("4份"));
        BigDecimal within30 = BigDecimal.ZERO;
        // Starting at Integer.MIN_VALUE lets the first due pass the ordering check, even an
        // overdue one with a negative day_limit.
        int last = Integer.MIN_VALUE;
        // -1 is below any day count, so the first max_free_days replaces it.
        int longestFree = -1;
        for (int i = 1; i <= 4; i++) {
            BillDetailModel due = (BillDetailModel) list.getAdapter().getItem(i);
            assertTrue("soonest first", due.day_limit >= last);
            last = due.day_limit;
            longestFree = Math.max(longestFree, due.max_free_days);
            // Only dues from today to 30 days out are summed. For example, day_limits of -2, 5, 12
            // and 40 add just the 5 and 12 amounts, so an overdue statement is left out.
            // BigDecimal keeps the sum exact before it is formatted.
            if (due.day_limit >= 0 && due.day_limit <= 30) within30 = within30.add(new BigDecimal(due.amount));
        }
        assertEquals(CommonUtils.formatAmount(within30.toPlainString()) + "元", text(activity, R.id.tv_home_month));
        assertEquals(String.valueOf(longestFree), text(activity, R.id.tv_home_day));
        // Either of the two bank-and-card-tail captions is accepted in the header.
        assertTrue(text(activity, R.id.tv_head_home).matches("(招商银行\\(6688|广发银行\\(1024)\\)"));
    }

    /**
     * Positions count the leading item, so position 1 is the first due.
     */
    private static BillDetailModel due(ListView list, int position) {
        return (BillDetailModel) list.getAdapter().getItem(position);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aComingDueIsMarkedRepaidThroughThePopup() {
        MainActivity activity = startMain();
        final ListView list = activity.findViewById(R.id.lv_home);
        waitFor(() -> list.getAdapter().getCount() == 6);
        // the overdue 广发 statement comes first; the next due is in the coming days
        assertTrue(due(list, 1).day_limit < 0 && due(list, 2).day_limit >= 0);
        // Position 2 is the first due not yet overdue. Its row is built afresh from the adapter
        // rather than found on screen.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("立即还款", ((TextView) row.findViewById(R.id.tv_item_homenotice_repayment)).getText().toString());
        assertReadable(row.findViewById(R.id.tv_item_homenotice_repayment));
        click(row.findViewById(R.id.tv_item_homenotice_repayment));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing the Alipay option leads, after its confirmation dialog, to the not-installed
        // toast and leaves the due unpaid.
        click(popup.getContentView().findViewById(R.id.ll_repayment_alipay));
        clickInDialog("确定");
        assertEquals("您还没有安装支付宝", ShadowToast.getTextOfLatestToast());
        // The popup is opened a second time; its submit button raises the confirmation that
        // assertPaidAfterConfirming accepts.
        click(row.findViewById(R.id.tv_item_homenotice_repayment));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_repayment_submit));
        assertPaidAfterConfirming(list, due(list, 2).id);
    }

    @Test
    public void anOverdueDueIsMarkedRepaidAfterConfirming() {
        MainActivity activity = startMain();
        final ListView list = activity.findViewById(R.id.lv_home);
        waitFor(() -> list.getAdapter().getCount() == 6);
        View row = list.getAdapter().getView(1, null, list);
        // An overdue row's button shows a different label and goes straight to the confirmation
        // dialog, with no popup.
        assertEquals("设为已还", ((TextView) row.findViewById(R.id.tv_item_homenotice_repayment)).getText().toString());
        click(row.findViewById(R.id.tv_item_homenotice_repayment));
        assertPaidAfterConfirming(list, due(list, 1).id);
    }

    /**
     * Accepts the pending dialog and waits for the success toast. It then finds the due by id
     * rather than by position, so the check doesn't depend on where the reloaded list puts it. The
     * loops skip the first and last adapter items, which are not dues.
     */
    private static void assertPaidAfterConfirming(ListView list, String id) {
        clickInDialog("确定");
        waitForToast("设置成功");
        waitFor(() -> {
            for (int i = 1; i < list.getAdapter().getCount() - 1; i++) if (id.equals(due(list, i).id)) return due(list, i).is_paid == 1;
            return false;
        });
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            if (id.equals(due(list, i).id)) {
                // The row is rebuilt from the adapter so that its button text reflects the paid
                // state.
                View row = list.getAdapter().getView(i, null, list);
                assertEquals("已还清", ((TextView) row.findViewById(R.id.tv_item_homenotice_repayment)).getText().toString());
            }
        }
    }

    @Test
    public void shortcutsPullToRefreshAndTheEmptyState() throws Exception {
        MainActivity activity = startMain();
        final ListView list = activity.findViewById(R.id.lv_home);
        waitFor(() -> list.getAdapter().getCount() == 6);
        android.widget.GridView acts = activity.findViewById(R.id.gv_head_home);
        // The grid has seven shortcut cells; position 0 opens AddBillActivity.
        waitFor(() -> acts.getAdapter() != null && acts.getAdapter().getCount() == 7);
        clickItem(acts, 0);
        assertEquals(com.talnevio.anteater.activity.bill.AddBillActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Deletes the bills with ids 1 to 4 directly on the backend, so only a refresh can reveal
        // the empty state.
        for (int i = 0; i < 4; i++) call("bill.delete", "id=" + (i + 1));
        SwipyRefreshLayout swipy = activity.findViewById(R.id.swipy_home);
        // The refresh listener is a private field of SwipyRefreshLayout, so it is read by
        // reflection and invoked as a pull from the top would invoke it.
        java.lang.reflect.Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(swipy)).onRefresh(SwipyRefreshLayoutDirection.TOP);
        View empty = activity.findViewById(R.id.ll_head_home_empty);
        // An adapter count of 1 leaves only the non-due item, and the empty header must be
        // showing.
        waitFor(() -> empty.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        waitFor(() -> "0份".equals(((TextView) activity.findViewById(R.id.tv_home_allbill)).getText().toString()));
    }
}
