/*
 * Shows one car-loan bill: a header built from the BillDetailModel passed in the intent under
 * "model", and below it a paged pull-to-refresh list of that bill's records, requested by
 * bill.id_record. initData reads the bill, initViews binds the views, and initListeners then fills
 * the header and asks for page 0. pageIndex is shared by the pull handlers and the response
 * callbacks: pull-down sets it to 0, pull-up adds one, and a failed later page takes it back. The
 * header step also writes the chosen paid flag and day count back into the bill and passes it to
 * setBillModel.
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
 * 汽车贷款详情
 */
public class BillCarDetailActivity extends BillDetailActivity {
    /**
     * Records of this bill, filled page by page; the adapter wraps dataList itself, so changes to
     * the list show after notifyDataSetChanged.
     */
    private PullToRefreshListView listView;
    private TextView nameText, monthPayText, dueDayText, periodText, remarkText, emptyText;
    private NoPaddingTextView dayText;

    private LoadingDialog loadingDialog;

    private ArrayList<BillDetailModel> dataList;
    private BillCardDetailAdapter adapter;
    private int pageIndex;
    private BillDetailModel bill;


    //显示车贷账单信息(前面一块，名称、到账日等)
    private void showBillInfo() {
        // JSON text of the bill's create and update info, parsed further down.
        String detailCreate;
        String detailUpdate;

        // Both strings are taken from the same source: when the bill's own info_create is empty,
        // both come from bill.record, even if the bill has its own info_update; record must then
        // be non-null.
        if (!TextUtils.isEmpty(bill.info_create)) {
            detailCreate = bill.info_create;
            detailUpdate = bill.info_update;
        } else {
            detailCreate = bill.record.info_create;
            detailUpdate = bill.record.info_update;
        }


        //以notice数据为主
        int dayLimit, isPaid;
        // When a notice is present, its day_limit and is_paid replace the bill's own values for
        // everything below.
        if (bill.notice != null) {
            dayLimit = bill.notice.day_limit;
            isPaid = bill.notice.is_paid;
        } else {
            dayLimit = bill.day_limit;
            isPaid = bill.is_paid;
        }


        //显示还有多少天 已经逾期多少天等
        getTitleBar().getRightTxtView().setTextSize(12);

        // For example, an unpaid bill with dayLimit 5 gives "还有5天还款", and the span from 2 up to
        // the index of "天" (3) makes "5" three times larger; dayLimit -3 gives "已逾期3天", with "3"
        // enlarged from index 3. For " 缺账单" and " 已还清" only the leading space is enlarged.
        if (isPaid == 0) {
            if (dayLimit >= 0) {
                String str = "还有" + Math.abs(dayLimit) + "天还款";
                dayText.setText(TextHelper.applyRelativeSize(str, 2, str.indexOf("天"), 3.0F));
            } else {
                // The cut-off is strict: -40 still shows "已逾期40天", while -41 and below show the
                // missing-bill text.
                if (dayLimit < -40) {
                    dayText.setText(TextHelper.applyRelativeSize(" 缺账单", 0, 1, 3.0F));
                } else {
                    String str = "已逾期" + Math.abs(dayLimit) + "天";
                    dayText.setText(TextHelper.applyRelativeSize(str, 3, str.indexOf("天"), 3.0F));
                }
            }
        } else {
            dayText.setText(TextHelper.applyRelativeSize(" 已还清", 0, 1, 3.0F));
        }






        //名称 到账日等信息
        BillDetailInfoModel detailMode = GsonHelper.createGson().fromJson(detailCreate, BillDetailInfoModel.class);
        BillDetailInfoUpdateModel detailUpdateModel = GsonHelper.createGson().fromJson(detailUpdate, BillDetailInfoUpdateModel.class);

        if (detailMode != null) {
            nameText.setText(detailMode.name);
            dueDayText.setText(detailMode.due_day + "日");
            remarkText.setText(detailMode.remark);
        }
        if (detailUpdateModel != null) {
            // The monthly amount goes through CommonUtils.formatAmount before "元" is added; the
            // remaining period count is shown as is with "期".
            monthPayText.setText(CommonUtils.formatAmount(detailUpdateModel.amount_curmonth) + "元");
            periodText.setText(detailUpdateModel.period_remain + "期");
        }

        //向bill中填充相应的值
        bill.is_paid = isPaid;
        bill.day_limit = dayLimit;
        setBillModel(bill);
    }


    /**
     * Builds one dialog on first use that the user cannot dismiss, and reuses it for later loads;
     * each callback dismisses it.
     */
    private LoadingDialog showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }


    //加载账单记录
    private void loadBillDetails() {
        showLoading();
        // Requests records for bill.id_record at the current pageIndex, which the pull
        // handlers set before calling.
        VolleyHelper.get(tag, BillDetailJsonModel.class, ApiRequestParams.getApiHost(),
                getApiClient().getBillListParams(bill.id_record, pageIndex), new ObjectResponseListener<BillDetailJsonModel>() {
                    @Override
                    public void onSuccess(BillDetailJsonModel object) {
                        if (loadingDialog != null) loadingDialog.dismiss();
                        // Ends the pull animation whether the load came from a pull or from the
                        // first load.
                        if (listView.isRefreshing()) listView.onRefreshComplete();

                        // An empty first page shows the empty text and clears any rows kept from
                        // an earlier load.
                        if (pageIndex == 0 && (object.data == null || object.data.size() == 0)) {//第一页就没有数据
                            emptyText.setVisibility(View.VISIBLE);
                            dataList.clear();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        } else {
                            if (object.data != null && object.data.size() > 0) {
                                // A fresh first page replaces the rows instead of adding to them,
                                // so pulling down does not duplicate records.
                                if (pageIndex == 0 && dataList.size() > 0) dataList.clear();
                                dataList.addAll(object.data);
                                // Every non-empty page hides the empty text; the first one creates
                                // the adapter.
                                emptyText.setVisibility(View.GONE);
                                if (adapter == null) {
                                    adapter = new BillCardDetailAdapter(dataList, R.layout.item_billdetail);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // Only a full page of 20 turns pull-up on; a shorter non-empty
                                // page leaves the current mode as it is.
                                if (object.data.size() == 20) listView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                // An empty later page turns pull-up off, leaving only pull-down.
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    }

                    @Override
                    public void onError(BillDetailJsonModel object) {
                        if (loadingDialog != null) loadingDialog.dismiss();
                        if (listView.isRefreshing()) listView.onRefreshComplete();
                        // A failed later page is asked for again on the next pull-up.
                        if (pageIndex > 0) pageIndex--;
                    }

                });
    }


    @Override
    public void initTitle() {
        setTitleText("车贷账单");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        bill = (BillDetailModel) getIntent().getSerializableExtra("model");
        dataList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billcardetail);
    }

    @Override
    protected void initViews() {
        super.initViews();
        nameText = findView(R.id.tv_billcardetail_name);
        dayText = findView(R.id.tv_billcardetail_day);
        monthPayText = findView(R.id.tv_billcardetail_monthpay);
        dueDayText = findView(R.id.tv_billcardetail_dueday);
        periodText = findView(R.id.tv_billcardetail_period);
        remarkText = findView(R.id.tv_billcardetail_remark);
        emptyText = findView(R.id.tv_billcardetail_empty);

        listView = findView(R.id.lv_billcardetail);
    }

    @Override
    protected void initListeners() {
        // Besides the listeners, this fills the header and starts loading page 0, so it reads
        // bill and the views.
        super.initListeners();

        // The mode ends as PULL_FROM_START, so pull-up stays off until a full page arrives.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                loadBillDetails();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex += 1;
                loadBillDetails();
            }
        });

        //头部用于展示当前车贷账单信息
        showBillInfo();
        //加载账单详细信息
        loadBillDetails();
    }
}
