/*
 * Shows one mortgage bill's header and its paged list of records. The bill arrives as a
 * serializable intent extra in initData. initListeners reads that model and the views found in
 * initViews, draws the header once through showBillInfo, and then fetches page 0 through
 * loadRecords. Pull-down resets page to 0 and pull-up advances it, and both go through
 * loadRecords, whose callbacks merge each response into dataList, the same list the adapter reads.
 * After the header is drawn, the resolved paid state and day count are written back onto the model
 * and handed to setBillModel.
 */
package com.talnevio.anteater.activity.bill;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.BillCardDetailAdapter;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailInfoUpdateModel;
import com.talnevio.anteater.model.BillDetailJsonModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.TextHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.NoPaddingTextView;

import java.util.ArrayList;

/**
 * 房贷账单详情
 */
public class BillHouseDetailActivity extends BillDetailActivity {

    /**
     * Created on the first non-empty response and kept afterwards. It reads dataList directly, so
     * later changes only need notifyDataSetChanged.
     */
    private BillCardDetailAdapter adapter;

    private PullToRefreshListView listView;

    private TextView nameView;

    private TextView loanTypeView;

    private TextView dueDayView;

    private TextView remarkView;

    private TextView monthPayView;

    private TextView periodView;

    private TextView emptyView;

    /**
     * Receives the countdown, overdue, missing-bill or paid text chosen in showBillInfo.
     */
    private NoPaddingTextView dayLimitView;

    /**
     * Bill passed in by the caller under the "model" extra. showBillInfo overwrites its is_paid
     * and day_limit, and its id_record keys every records request.
     */
    private BillDetailModel model;

    private ArrayList<BillDetailModel> dataList;

    /**
     * Zero-based page index sent with each request. A response for 0 replaces dataList, and a
     * response for any higher value appends to it.
     */
    private int page;

    /**
     * Built lazily by showLoadingDialog and reused for every request.
     */
    private LoadingDialog loadingDialog;


    @Override
    public void initTitle() {
        setTitleText("房贷账单");
    }

    @Override
    protected void initData(Bundle bundle) {
        super.initData(bundle);
        model = (BillDetailModel) getIntent().getSerializableExtra("model");
        dataList = new ArrayList<>();
    }

    @Override
    protected void initViews() {
        super.initViews();
        nameView = findView(R.id.tv_billhousedetail_name);
        loanTypeView = findView(R.id.tv_billhousedetail_loantype);
        dayLimitView = findView(R.id.tv_billhousedetail_day);
        monthPayView = findView(R.id.tv_billhousedetail_monthpay);
        dueDayView = findView(R.id.tv_billhousedetail_dueday);
        emptyView = findView(R.id.tv_billhousedetail_empty);
        periodView = findView(R.id.tv_billhousedetail_period);
        remarkView = findView(R.id.tv_billhousedetail_remark);
        listView = findView(R.id.lv_billhousedetail);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The second call replaces the first, so only pull-down is enabled at start. loadRecords
        // switches to both directions once a full page of 20 arrives.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                loadRecords();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page counter is advanced before the request is sent; onError steps it back.
                page = page + 1;
                loadRecords();
            }
        });
        // The header is drawn first, then the first page is requested; page still holds its
        // default of 0 here.
        showBillInfo();
        loadRecords();
    }


    /**
     * Each value comes from whichever part of the model holds it. info_create and info_update come
     * from the model itself unless its info_create is empty, in which case they come from
     * model.record. day_limit and is_paid come from model.notice when it is present, otherwise
     * from the model's own fields.
     */
    private void showBillInfo() {
        String infoCreate;
        String infoUpdate;

        if (!TextUtils.isEmpty(model.info_create)) {
            infoCreate = model.info_create;
            infoUpdate = model.info_update;
        } else {
            infoCreate = model.record.info_create;
            infoUpdate = model.record.info_update;
        }

        int dayLimit;
        int isPaid;
        if (model.notice != null) {
            dayLimit = model.notice.day_limit;
            isPaid = model.notice.is_paid;
        } else {
            dayLimit = model.day_limit;
            isPaid = model.is_paid;
        }

        getTitleBar().getRightTxtView().setTextSize(12);
        // 0 ：显示还款日期 1：已还清
        if (isPaid == 0) {
            // Zero or more days count down. For example, 5 gives "还有5天还款", and the range passed,
            // from index 2 to the index of "天" (3), covers just the digits.
            if (dayLimit >= 0) {
                String dayText = "还有" + Math.abs(dayLimit) + "天还款";
                dayLimitView.setText(TextHelper.applyRelativeSize(dayText, 2, dayText.indexOf("天"), 3));
            } else {// 已逾期
                // 超过40天显示缺账单，否则显示逾期天数
                if (dayLimit < -40) {
                    // The range 0..1 covers only the leading space of the text.
                    dayLimitView.setText(TextHelper.applyRelativeSize(" 缺账单", 0, 1, 3));
                } else {
                    // -40 is not below -40, so it lands here as "已逾期40天", and the range from 3 to
                    // the index of "天" (5) covers the two digits. -41 takes the missing-bill
                    // branch instead.
                    String dayText = "已逾期" + Math.abs(dayLimit) + "天";
                    dayLimitView.setText(TextHelper.applyRelativeSize(dayText, 3, dayText.indexOf("天"), 3));
                }
            }
        } else {
            dayLimitView.setText(TextHelper.applyRelativeSize(" 已还清", 0, 1, 3));
        }

        // Both JSON strings are parsed with the same Gson setup. Each result is null-checked
        // below, so a null result leaves that group of views unchanged.
        BillDetailInfoModel infoCreateModel = GsonHelper.createGson().fromJson(infoCreate, BillDetailInfoModel.class);

        BillDetailInfoUpdateModel billDetailInfoUpdateModel = GsonHelper.createGson().fromJson(infoUpdate, BillDetailInfoUpdateModel.class);

        if (infoCreateModel != null) {
            nameView.setText(infoCreateModel.name);
            // loan_type 1 is a provident-fund loan, 3 a combined one, any other a commercial loan.
            if (infoCreateModel.loan_type == 1) {
                loanTypeView.setText("(公积金贷)");
            } else if (infoCreateModel.loan_type == 3) {
                loanTypeView.setText("(组合贷款)");
            } else {
                loanTypeView.setText("(商业贷款)");
            }
            // Day of the month the payment is due, shown with a "日" suffix; for example, 15
            // becomes "15日".
            dueDayView.setText(infoCreateModel.due_day + "日");
            remarkView.setText(infoCreateModel.remark);
        }

        if (billDetailInfoUpdateModel != null) {
            // amount_curmonth goes through CommonUtils.formatAmount before the "元" suffix, while
            // period_remain is shown as is with "期".
            monthPayView.setText(CommonUtils.formatAmount(billDetailInfoUpdateModel.amount_curmonth) + "元");
            periodView.setText(billDetailInfoUpdateModel.period_remain + "期");
        }
        // Writing the resolved values back flattens the notice fallback, so setBillModel finds
        // is_paid and day_limit on the model itself, whichever source they came from.
        model.is_paid = isPaid;
        model.day_limit = dayLimit;
        setBillModel(model);
    }


    /**
     * The dialog is created on first use and cannot be dismissed with back or an outside touch.
     * Later calls show the same instance again.
     */
    private LoadingDialog showLoadingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(BillHouseDetailActivity.this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Requests the current page for this bill's id_record and keeps the blocking dialog up until
     * either callback dismisses it.
     */
    private void loadRecords() {
        showLoadingDialog();

        VolleyHelper.post(tag,
                BillDetailJsonModel.class,
                ApiRequestParams.getApiHost(),
                getApiClient().getBillListParams(model.id_record, page), new ObjectResponseListener<BillDetailJsonModel>() {

                    @Override
                    public void onSuccess(BillDetailJsonModel billDetailJsonModel) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }

                        // An empty first page shows the empty view and clears the rows. An empty later
                        // page falls through to the else branch and only restores bottom-only bounce.
                        if (page == 0 && (billDetailJsonModel.data == null || billDetailJsonModel.data.size() == 0)) {
                            emptyView.setVisibility(View.VISIBLE);
                            dataList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (null != billDetailJsonModel.data && billDetailJsonModel.data.size() > 0) {

                            // A first page replaces whatever rows an earlier load left, rather
                            // than appending to them.
                            if (page == 0) {
                                if (dataList.size() > 0) {
                                    dataList.clear();
                                }
                            }
                            dataList.addAll(billDetailJsonModel.data);

                            // The adapter is created on the first non-empty result. After that it
                            // shares dataList and is only notified.
                            emptyView.setVisibility(View.GONE);
                            if (adapter == null) {
                                adapter = new BillCardDetailAdapter(dataList, R.layout.item_billdetail);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            // Only a full page of 20 turns pull-up on. A shorter non-empty page
                            // leaves the mode as it was, and the mode drops back to pull-down only
                            // when a later page comes back empty.
                            if (billDetailJsonModel.data.size() == 20) {
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    @Override
                    public void onError(BillDetailJsonModel billDetailJsonModel) {
                        // On failure the dialog and refresh state are cleared and dataList is left
                        // untouched. A failed later page is asked for again on the next pull-up.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }
                        // Keeps page at the last index that loaded. Page 0 is never decremented,
                        // so the counter cannot go negative.
                        if (page > 0) {
                            page--;
                        }
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the layout that holds every view id initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billhousedetail);
    }
}
