/*
 * Walks the add, edit, detail and delete paths of the car-loan, income and instalment bill
 * screens. Each test reaches a list screen, opens its form through the add or edit button, and
 * fills it in, with popups picking days and products. The tests then read back from the stub
 * server what was saved. The list screens reload on resume, so the tests pause and resume their
 * controllers and wait for the expected row count or text. The demo account holds four bills to
 * begin with, and the totals asserted at the end follow from that.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.activity.bill.AddBillCarActivity;
import com.talnevio.anteater.activity.bill.AddBillIncomeActivity;
import com.talnevio.anteater.activity.bill.AddBillInstalmentsActivity;
import com.talnevio.anteater.activity.bill.BillCarDetailActivity;
import com.talnevio.anteater.activity.bill.BillCarListActivity;
import com.talnevio.anteater.activity.bill.BillIncomeListActivity;
import com.talnevio.anteater.activity.bill.BillInstalmentsListActivity;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.stubserver.Bills;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BillFormsTest extends AppTest {

    /**
     * The server keeps bills in the order they were saved, so the newest one is last, and edits
     * show in place.
     */
    private static Bills.Bill last() {
        return bills().get(bills().size() - 1);
    }

    private static int rows(ListView list) {
        // Header and footer views are subtracted so only bill rows count. The value is −1 until an
        // adapter is set, which no waited count can match.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void carLoanAddEditDetailDelete() {
        ActivityController<BillCarListActivity> controller = openFromManualEntry(BillCarListActivity.class, R.id.ll_addbillinput_car);
        BillCarListActivity activity = controller.get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_billcarlist)).getRefreshableView();
        // The demo account's one car loan has loaded.
        waitFor(() -> rows(list) == 1);

        click(activity.getRightImageView());
        AddBillCarActivity form = start(AddBillCarActivity.class, started(activity));
        type(form, R.id.et_addbillcar_name, "新能源车");
        type(form, R.id.et_addbillcar_monthpay, "1500");
        type(form, R.id.et_addbillcar_totalpay, "54000");
        type(form, R.id.et_addbillcar_period, "36");
        // no due day picked yet
        click(form.findViewById(R.id.bt_addbillcar));
        assertEquals(form.getString(R.string.error_editnumber), ShadowToast.getTextOfLatestToast());
        // tap is used rather than click, so the test also proves that the due-day label can be
        // reached by a finger.
        tap(withText(form.findViewById(R.id.ll_addbillcar_dueday), "还款日"));
        pickDay(8);
        click(form.findViewById(R.id.bt_addbillcar));
        clickInDialog("确定");
        // A car loan is saved with type 9100, the chosen day becomes due_day, and the typed period
        // becomes period_remain.
        assertEquals(9100, last().type);
        assertEquals("8", last().value("due_day"));
        assertEquals("36", last().value("period_remain"));

        // Pausing and resuming makes the list fetch again, so the new bill shows as a second row.
        controller.pause().resume();
        waitFor(() -> rows(list) == 2);
        // With the list's header views counted first, this is the second bill row, the one just
        // added.
        int row = list.getHeaderViewsCount() + 1;
        click(list.getAdapter().getView(row, null, list).findViewById(R.id.iv_item_billcar_edit));
        AddBillCarActivity edit = start(AddBillCarActivity.class, started(activity));
        assertEquals("新能源车", ((TextView) edit.findViewById(R.id.et_addbillcar_name)).getText().toString());
        type(edit, R.id.et_addbillcar_monthpay, "1600");
        click(edit.findViewById(R.id.bt_addbillcar));
        clickInDialog("确定");
        assertEquals("1600", last().value("month_pay"));

        controller.pause().resume();
        // The month pay is shown with thousands separators and two decimals, so 1600 reads as
        // 1,600.00.
        waitFor(() -> rows(list) == 2 && "1,600.00".equals(((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_item_billcar_pay)).getText().toString()));
        clickItem(list, row);
        Intent detailIntent = started(activity);
        assertEquals(BillCarDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        BillCarDetailActivity detail = start(BillCarDetailActivity.class, detailIntent);
        assertEquals("新能源车", ((TextView) detail.findViewById(R.id.tv_billcardetail_name)).getText().toString());
        assertEquals("1,600.00元", ((TextView) detail.findViewById(R.id.tv_billcardetail_monthpay)).getText().toString());
        assertEquals("立即还款", detail.getRightTextView().getText().toString());

        // The list screen is still alive behind the detail screen, so its row can still be used to
        // delete.
        click(list.getAdapter().getView(row, null, list).findViewById(R.id.iv_item_billcar_del));
        clickInDialog("确定");
        waitForToast("删除成功");
        // Four at the start, one added, one deleted.
        assertEquals(4, bills().size());
    }

    @Test
    public void incomeFromAProfitProductAndItsDeletion() {
        startMain();
        // A current-account income is saved straight on the server, so the list shows one row
        // before the form adds a second.
        call("bill.save", "type=8000&id_product=10000&name=活期宝&capital=5000&interest_rate=0.035&deposit_date=2026-01-01");
        // nothing in the app starts this list; it is started as its own screen
        ActivityController<BillIncomeListActivity> controller = build(BillIncomeListActivity.class, new Intent());
        BillIncomeListActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.lv_billincomelist);
        click(activity.getRightImageView());
        AddBillIncomeActivity form = start(AddBillIncomeActivity.class, started(activity));
        click(form.findViewById(R.id.bt_addbillincome));
        assertEquals(form.getString(R.string.error_editnumber), ShadowToast.getTextOfLatestToast());
        click(form.findViewById(R.id.rb_type_3));
        click(form.findViewById(R.id.ll_addbillincome_profit));
        // The profit-platform popup holds three products, and row 1 is the one with id 30002.
        waitFor(() -> popupList().getAdapter().getCount() == 3);
        pick(1);
        assertEquals("理财通", ((TextView) form.findViewById(R.id.tv_addbillincome_pname)).getText().toString());
        // The type is switched away and back again, and the later asserts show the picked product
        // survives that.
        click(form.findViewById(R.id.rb_type_1));
        click(form.findViewById(R.id.rb_type_3));
        type(form, R.id.et_addbillincome_pay, "12000.50");
        click(form.findViewById(R.id.bt_addbillincome));
        waitForToast("添加成功");
        assertTrue(form.isFinishing());
        assertEquals(8000, last().type);
        assertEquals("30002", last().value("id_product"));
        assertEquals("12000.50", last().value("curvalue"));

        controller.pause().resume();
        ListView incomes = list;
        waitFor(() -> incomes.getAdapter() != null && incomes.getAdapter().getCount() == 2);
        assertEquals("活期－活期宝", ((TextView) incomes.getAdapter().getView(0, null, incomes).findViewById(R.id.tv_item_billincome_name)).getText().toString());
        assertEquals("于2026-01-01存入5000元，利率3.5%", ((TextView) incomes.getAdapter().getView(0, null, incomes).findViewById(R.id.tv_item_billincome_msg)).getText().toString());
        assertEquals("理财平台－理财通", ((TextView) incomes.getAdapter().getView(1, null, incomes).findViewById(R.id.tv_item_billincome_name)).getText().toString());
        // edit tapped, its screen left, then delete on the same row: a delete, not an edit
        click(incomes.getAdapter().getView(1, null, incomes).findViewById(R.id.iv_item_billincome_edit));
        // The edit only starts its screen. The intent is taken off the queue and the form is never
        // opened.
        assertEquals(AddBillIncomeActivity.class.getName(), started(activity).getComponent().getClassName());
        click(incomes.getAdapter().getView(1, null, incomes).findViewById(R.id.iv_item_billincome_del));
        waitForToast("删除成功");
        // Four at the start, plus the one from the server call and the one from the form, minus
        // the one deleted.
        assertEquals(5, bills().size());
    }

    @Test
    public void instalmentAddedFromItsList() {
        startMain();
        // One instalment is put on the server first, so the fresh list below must show two rows.
        call("bill.save", "type=9000&name=电脑分期&due_day=5&month_pay=300&total_pay=3600&period_remain=12");
        // nothing in the app starts this list; it is started as its own screen
        BillInstalmentsListActivity activity = start(BillInstalmentsListActivity.class);
        click(activity.getRightImageView());
        AddBillInstalmentsActivity form = start(AddBillInstalmentsActivity.class, started(activity));
        click(form.findViewById(R.id.bt_addbillinstalments));
        assertEquals(form.getString(R.string.error_editnumber), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_addbillinstalments_name, "手机分期");
        click(form.findViewById(R.id.ll_addbillinstalments_dueday));
        pickDay(25);
        type(form, R.id.et_addbillinstalments_monthpay, "499");
        type(form, R.id.et_addbillinstalments_totalpay, "5988");
        type(form, R.id.et_addbillinstalments_period, "12");
        click(form.findViewById(R.id.bt_addbillinstalments));
        waitForToast("添加成功");
        assertEquals(9000, last().type);
        // A second list screen is built so it loads the bills as they are now, including the new
        // one.
        ListView list = build(BillInstalmentsListActivity.class, new Intent()).get().findViewById(R.id.lv_billinstalmentslist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("499", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_item_billinstalments_pay)).getText().toString());
    }

    @Test
    public void aFixedDepositIsAddedWithItsDateAndEdited() throws Exception {
        startMain();
        ActivityController<BillIncomeListActivity> controller = build(BillIncomeListActivity.class, new Intent());
        ListView list = controller.get().findViewById(R.id.lv_billincomelist);
        click(controller.get().getRightImageView());
        AddBillIncomeActivity form = start(AddBillIncomeActivity.class, started(controller.get()));
        click(form.findViewById(R.id.rb_type_2));
        type(form, R.id.et_addbillincome_name, "三年定期");
        type(form, R.id.et_addbillincome_total, "50000");
        type(form, R.id.et_addbillincome_interest, "3.5");
        type(form, R.id.et_addbillincome_period, "36");
        click(form.findViewById(R.id.ll_addbillincome_time));
        MaterialCalendarView calendar = popup().getContentView().findViewById(R.id.calendar);
        java.lang.reflect.Field listener = MaterialCalendarView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((OnDateSelectedListener) listener.get(calendar)).onDateSelected(calendar, CalendarDay.from(2026, 2, 1), true);
        assertEquals("2026-03-01", ((TextView) form.findViewById(R.id.tv_addbillincome_time)).getText().toString());
        click(form.findViewById(R.id.bt_addbillincome));
        waitForToast("添加成功");
        // A fixed deposit is saved under product 20000, and the typed rate of 3.5 is sent divided
        // by 100.
        assertEquals("20000", last().value("id_product"));
        assertEquals("0.035", last().value("interest_rate"));

        controller.pause().resume();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_item_billincome_edit));
        AddBillIncomeActivity edit = start(AddBillIncomeActivity.class, started(controller.get()));
        assertEquals("三年定期", ((TextView) edit.findViewById(R.id.et_addbillincome_name)).getText().toString());
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.rb_type_2)).isChecked());
        assertEquals("3.5", ((TextView) edit.findViewById(R.id.et_addbillincome_interest)).getText().toString());
        type(edit, R.id.et_addbillincome_total, "60000");
        type(edit, R.id.et_addbillincome_interest, "0.35");
        click(edit.findViewById(R.id.bt_addbillincome));
        waitForToast("修改成功");
        assertEquals("60000", last().value("capital"));
        // The edit changed the deposit in place, so the count is four plus one.
        assertEquals(5, bills().size());
        // the rate reads back as typed, without the noise of its division by 100
        controller.pause().resume();
        waitFor(() -> ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_billincome_msg)).getText().toString().contains("60000"));
        assertEquals("于2026-03-01存入60000元，利率0.35%", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_billincome_msg)).getText().toString());
    }

    @Test
    public void anInstalmentIsEditedAndDeleted() {
        startMain();
        // The account has no instalment of its own, so the list shows just this one.
        call("bill.save", "type=9000&name=电脑分期&due_day=5&month_pay=300&total_pay=3600&period_remain=12");
        ActivityController<BillInstalmentsListActivity> controller = build(BillInstalmentsListActivity.class, new Intent());
        ListView list = controller.get().findViewById(R.id.lv_billinstalmentslist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_item_billinstalments_edit));
        AddBillInstalmentsActivity edit = start(AddBillInstalmentsActivity.class, started(controller.get()));
        assertEquals("电脑分期", ((TextView) edit.findViewById(R.id.et_addbillinstalments_name)).getText().toString());
        type(edit, R.id.et_addbillinstalments_monthpay, "320");
        click(edit.findViewById(R.id.bt_addbillinstalments));
        waitForToast("修改成功");
        assertEquals("320", last().value("month_pay"));
        controller.pause().resume();
        waitFor(() -> "320".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_billinstalments_pay)).getText().toString()));
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.iv_item_billinstalments_del));
        waitForToast("删除成功");
        // Four at the start, one added by the server call, one deleted.
        assertEquals(4, bills().size());
    }
}
