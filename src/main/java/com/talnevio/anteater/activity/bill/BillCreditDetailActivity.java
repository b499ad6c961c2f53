/*
 * Shows one credit card bill: a header built from the bill passed in the intent, then a paged list
 * of its records fetched from the API. initData reads the bill and creates the list, and initViews
 * finds the header and list views. initListeners then wires pull-to-refresh, fills the header
 * through showBillInfo and loads page 0. showBillInfo hands the bill to the base class through
 * setBillModel, which sets the repayment action in the title bar. The page field is shared by the
 * refresh listener and the request callbacks, which reset it, move it up or step it back.
 */
package com.talnevio.anteater.activity.bill;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.BillCardDetailAdapter;
import com.talnevio.anteater.model.BankModel;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailJsonModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.BankRepository;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.TextHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;

import java.util.ArrayList;

/**
 * 信用卡账单详情
 */
public class BillCreditDetailActivity extends BillDetailActivity {
    private TextView limitDayView;//还多少天到期
    private LinearLayout freeDaysLayout;//免息期layout
    private TextView freeDaysView;//免息期天数
    private TextView dueDayView;//到期日
    private TextView dayView;//还款状态
    private TextView amountView;//本期应还
    private TextView emptyView;
    private PullToRefreshListView listView;

    /**
     * Zero-based page last asked for. A successful page 0 replaces the list, and a higher page
     * appends to it.
     */
    private int page;
    /**
     * Backing list the adapter is built on. It is cleared and refilled in place so the adapter
     * keeps seeing the same list.
     */
    private ArrayList<BillDetailModel> billList;
    private BillCardDetailAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * Bill read from the "model" extra. showBillInfo writes its repayment state back into it
     * before handing it to the base class.
     */
    private BillDetailModel bill;

    /**
     * Needs bill from initData and the views from initViews, so it runs from initListeners. The
     * six header values come from bill.notice when it is set and from the bill itself otherwise,
     * so both shapes of bill fill the same header.
     */
    private void showBillInfo() {
        // The card info JSON is the bill's own info_create, falling back to its record's
        // info_create when that is empty.
        final String info = !TextUtils.isEmpty(bill.info_create) ? bill.info_create : bill.record.info_create;

        String bankName;
        int day_limit;
        int is_paid;
        String due_date;
        int max_free_days;
        String amount;
        if (bill.notice != null) {
            bankName = bill.notice.name;
            day_limit = bill.notice.day_limit;
            is_paid = bill.notice.is_paid;
            due_date = bill.notice.due_date;
            max_free_days = bill.notice.max_free_days;
            amount = bill.notice.amount;
        } else {
            bankName = bill.name;
            day_limit = bill.day_limit;
            is_paid = bill.is_paid;
            due_date = bill.due_date;
            max_free_days = bill.max_free_days;
            amount = bill.amount;
        }

        // The alias found by id_bank replaces the bill's own name whenever the bank is known. Empty
        // card info parses to null and keeps the bill's name.
        final BillDetailInfoModel model = GsonHelper.createGson().fromJson(info, BillDetailInfoModel.class);
        final BankModel bankModel = model == null ? null : BankRepository.getInstance().getBankByKey(model.id_bank);
        if (bankModel != null) {
            bankName = bankModel.alias;
        }

        // The status line has three unpaid cases chosen by day_limit, plus a paid one. For
        // day_limit 5 the text is "还有5天还款" and pos is 3, so indexes 2 to 3 bracket the "5" that
        // gets the larger size.
        if (is_paid == 0) {
            if (day_limit >= 0) {
                String str = "还有" + Math.abs(day_limit) + "天还款";
                int pos = str.indexOf("天");
                dayView.setText(TextHelper.applyRelativeSize(str, 2, pos, 3));
            } else if (day_limit < -40) {//缺账单
                // Indexes 0 to 1 take in only the leading space of this text.
                String str = " 缺账单";
                dayView.setText(TextHelper.applyRelativeSize(str, 0, 1, 3));
            } else {
                // For day_limit -3 the text is "已逾期3天" and pos is 4, so indexes 3 to 4 bracket the
                // "3".
                String str = "已逾期" + Math.abs(day_limit) + "天";
                int pos = str.indexOf("天");
                dayView.setText(TextHelper.applyRelativeSize(str, 3, pos, 3));
            }
        } else {//已还清
            String str = " 已还清";
            dayView.setText(TextHelper.applyRelativeSize(str, 0, 1, 3));
        }

        // The month is the part between the first and last dashes of due_date and the day is the
        // part after the last dash, so a year-month-day value shows as month月day日.
        String monthStr = due_date.substring(due_date.indexOf("-") + 1, due_date.lastIndexOf("-"));
        String dayStr = due_date.substring(due_date.lastIndexOf("-") + 1);
        dueDayView.setText(monthStr + "月" + dayStr + "日");
        // This method only switches the free-days row to visible and never hides it.
        if (max_free_days > 0) {
            freeDaysLayout.setVisibility(View.VISIBLE);
            freeDaysView.setText(max_free_days + "天");
        }
        if (day_limit >= 0) {
            // The span runs from 2 to length minus 3. For "还剩12天到期", length 7, it covers "12".
            String str = "还剩" + Math.abs(day_limit) + "天到期";
            limitDayView.setVisibility(View.VISIBLE);
            limitDayView.setText(TextHelper.applyRelativeSizeAndColor(str, 2, str.length() - 3, 1.5f, -1));
            // The span starts after the ¥ and runs the length of the formatted amount, so
            // everything but the currency sign is sized and coloured.
            amountView.setText(TextHelper.applyRelativeSizeAndColor("¥" + CommonUtils.formatAmount(amount), 1, CommonUtils.formatAmount(amount).length() + 1, 1.5f, -1));
        } else {
            // For "已逾期12天", length 6, the span from 3 to 5 covers "12".
            String str = "已逾期" + Math.abs(day_limit) + "天";
            if (day_limit <= -40) {//缺账单
                // With no current bill, only the day of the month is shown as a monthly due day,
                // and the amount line says the bill is missing.
                dueDayView.setText("每月" + dayStr + "日");
                limitDayView.setVisibility(View.GONE);
                amountView.setText(TextHelper.applyRelativeSizeAndColor("暂缺当期账单", 0, 6, 1.5f, -1));
            } else {
                limitDayView.setVisibility(View.VISIBLE);
                limitDayView.setText(TextHelper.applyRelativeSizeAndColor(str, 3, str.length() - 1, 1.5f, -1));
                amountView.setText(TextHelper.applyRelativeSizeAndColor("¥" + CommonUtils.formatAmount(amount), 1, CommonUtils.formatAmount(amount).length() + 1, 1.5f, -1));
            }
        }

        // A bill that is paid but past its due date shows no countdown or overdue line.
        if (is_paid != 0 && day_limit < 0) {//已逾期还清
            limitDayView.setVisibility(View.GONE);
        }

        //还款状态回写到账单数据
        bill.is_paid = is_paid;
        // setBillModel reads is_paid and day_limit from the bill, so values taken from notice must
        // be copied in before that call.
        bill.day_limit = day_limit;

        // The title is the bank name, with the card number in brackets when the card info parsed.
        setTitleText(bankName + ((model == null) ? "" : ("(" + model.card_no + ")")));
        getTitleBar().getRightTxtView().setTextSize(12);
        setBillModel(bill);
    }

    /**
     * Builds the wait dialog once and reuses it. The user cannot dismiss it, so every request
     * callback must do so.
     */
    private LoadingDialog showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        return loadingDialog;
    }

    /**
     * Fetches the page held in page for this bill's id_record. handleSuccess merges the result
     * into billList.
     */
    private void loadBillDetail() {
        showLoadingDialog();

        VolleyHelper.get(tag, BillDetailJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getBillListParams(bill.id_record, page), new ObjectResponseListener<BillDetailJsonModel>() {
            @Override
            public void onSuccess(BillDetailJsonModel response) {
                handleSuccess(response);
            }

            @Override
            public void onError(BillDetailJsonModel response) {
                handleError(response);
            }

            public void handleSuccess(BillDetailJsonModel response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                // Stops the pull spinner, whether the load came from a pull gesture or from
                // initListeners.
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }

                // An empty first page shows the empty view and clears the list. An empty later page
                // only limits the list to bouncing from the bottom.
                if (page == 0 && (response.data == null || response.data.size() == 0)) {
                    emptyView.setVisibility(View.VISIBLE);
                    billList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (response.data != null && response.data.size() > 0) {
                    // A non-empty first page replaces the old records, and a later page is
                    // appended after earlier ones.
                    if (page == 0) {
                        if (billList.size() > 0) {
                            billList.clear();
                        }
                    }

                    billList.addAll(response.data);
                    emptyView.setVisibility(View.GONE);
                    // The adapter is created on the first non-empty page and is only notified
                    // after that.
                    if (adapter == null) {
                        adapter = new BillCardDetailAdapter(billList, R.layout.item_billdetail);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    if (response.data.size() == 20) {// 至少20条算列表是full的,允许从底部刷新加载
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }

            public void handleError(BillDetailJsonModel response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                // The failed page is asked for again on the next pull-up.
                if (page > 0) {
                    page--;
                }
            }
        });
    }

    @Override
    public void initTitle() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Reads the bill that BillCreditListActivity puts under the "model" extra.
        bill = (BillDetailModel) getIntent().getSerializableExtra("model");
        billList = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        super.initViews();

        limitDayView = findView(R.id.tv_item_homenotice_limitday);
        freeDaysLayout = findView(R.id.ll_item_homenotice_free_days);
        freeDaysView = findView(R.id.tv_item_homenotice_free_days);
        dueDayView = findView(R.id.tv_item_homenotice_dueday);
        dayView = findView(R.id.tv_billcreditdetail_day);
        amountView = findView(R.id.tv_item_homenotice_amount);
        emptyView = findView(R.id.tv_billcreditdetail_empty);
        listView = findView(R.id.lv_billcreditdetail);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pull down restarts from page 0. Pull up asks for the next page, which handleError steps
        // back if the request fails.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                page = 0;
                loadBillDetail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                page++;
                loadBillDetail();
            }
        });

        // Fills the header first, then loads the first page. Both depend on the views and bill set
        // up earlier.
        showBillInfo();
        loadBillDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billcreditdetail);
    }
}
