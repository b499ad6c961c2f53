/*
 * Lists the user's car-loan bills, requested with type BUS_TYPE_CAR, in a paged pull-to-refresh
 * list, with a PromptView for the loading, empty and error states. Every onResume resets to page 0
 * and reloads, so the list is fetched again whenever the screen comes back to the front, such as
 * after the add or edit screen. Tapping a row opens BillCarDetailActivity with that bill.
 * BillDetailModel events on RxBus open either a delete confirmation or AddBillCarActivity.
 * Deleting stores the chosen id and position in fields, posts the delete, and on success removes
 * that row locally without reloading.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rxbus.RxBus;
import com.dialog.widget.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.adapter.BillCarAdapter;
import com.talnevio.anteater.model.BaseResultModel;
import com.talnevio.anteater.model.BillDetailInfoModel;
import com.talnevio.anteater.model.BillDetailJsonModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.PromptView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * 车贷账单列表
 */
public class BillCarListActivity extends BaseTitleBarActivity {
    private PromptView promptView;
    private PullToRefreshListView listView;

    private int pageIndex;
    private LoadingDialog loadingDialog;
    private ArrayList<BillDetailModel> dataList;
    private BillCarAdapter adapter;

    /**
     * Passed to getBillListParams as the bill type; it is static and not final.
     */
    public static int BUS_TYPE_CAR = 9100;//查询车贷账单列表时传的type


    //显示删除对话框
    private ConfirmDialog deleteDialog;
    /**
     * Written by showDeleteDialog and read by deleteBill after the user confirms, so only one
     * pending delete is tracked at a time.
     */
    private String selectedId;
    private int selectedPosition;

    /**
     * The dialog title is the name from the bill's info_create JSON; when that cannot be parsed or
     * the name is empty, it falls back to "车贷账单".
     */
    private void showDeleteDialog(BillDetailModel model) {
        selectedId = model.id;
        selectedPosition = model.position;
        BillDetailInfoModel detailMode = GsonHelper.createGson().fromJson(model.info_create, BillDetailInfoModel.class);
        String title;
        if (detailMode != null && !TextUtils.isEmpty(detailMode.name)) {
            title = detailMode.name;
        } else {
            title = "车贷账单";
        }
        // The dialog and its button listeners are created only once; later calls only change the
        // message, and the confirm button reads the selected fields current at that moment.
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(this);
            deleteDialog.setNegativeButton(R.string.common_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
            deleteDialog.setPositiveButton(R.string.common_confirm, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    deleteBill();
                }
            });
            deleteDialog.setMessage("确定删除“" + title + "”？");
            deleteDialog.setCancelable(false);
        } else {
            deleteDialog.setMessage("确定删除“" + title + "”？");
        }
        deleteDialog.show();
    }

    private LoadingDialog showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }


    //加载车贷账单列表
    private void loadBillList() {
        // No loading dialog is shown here; the prompt view's loading state covers the first load.
        VolleyHelper.get(tag, BillDetailJsonModel.class, ApiRequestParams.getApiHost(),
                getApiClient().getBillListParams(BUS_TYPE_CAR, pageIndex), new ObjectResponseListener<BillDetailJsonModel>() {
                    @Override
                    public void onSuccess(BillDetailJsonModel object) {
                        if (listView.isRefreshing()) listView.onRefreshComplete();

                        // An empty first page shows the empty prompt with the car icon and clears
                        // any rows kept from an earlier load.
                        if (pageIndex == 0 && (object.data == null || object.data.size() == 0)) {//第一页就没有数据
                            promptView.showEmptyWithIcon("您还没有车贷账单~", R.mipmap.ic_empty_car);
                            dataList.clear();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        } else {
                            if (object.data != null && object.data.size() > 0) {
                                // A fresh first page replaces the rows, so each resume or
                                // pull-down shows the current list without duplicates.
                                if (pageIndex == 0 && dataList.size() > 0) dataList.clear();
                                dataList.addAll(object.data);
                                // Every non-empty page hides the prompt; the first one creates the
                                // adapter.
                                promptView.hideAll();
                                if (adapter == null) {
                                    adapter = new BillCarAdapter(BillCarListActivity.this, dataList, R.layout.item_billcar);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // Only a full page of 20 turns pull-up on; a shorter non-empty
                                // page leaves the mode as it is.
                                if (object.data.size() == 20) listView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                // An empty later page turns pull-up off.
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    }

                    @Override
                    public void onError(BillDetailJsonModel object) {
                        if (listView.isRefreshing()) listView.onRefreshComplete();
                        // A failed later page is asked for again on the next pull-up.
                        if (pageIndex > 0) pageIndex--;
                        // The error prompt with its retry text appears only when no adapter exists
                        // yet; otherwise the rows already shown stay in place.
                        if (adapter == null) {
                            promptView.showError(true);
                            promptView.setErrorText("再次刷新");
                        }
                    }

                });
    }


    private void deleteBill() {
        showLoading();
        VolleyHelper.post(tag, BaseResultModel.class, ApiRequestParams.getApiHost(), getApiClient().getDeleteBillParams(selectedId),
                new ObjectResponseListener<BaseResultModel>() {
                    @Override
                    public void onSuccess(BaseResultModel object) {
                        if (loadingDialog != null) loadingDialog.dismiss();
                        // Removes the row at the position carried by the chosen model, so that
                        // position must match its index in dataList.
                        dataList.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                        ToastHelper.getInstance().showToast("删除成功");
                    }

                    @Override
                    public void onError(BaseResultModel object) {
                        // On failure the dialog closes and the list stays unchanged.
                        if (loadingDialog != null) loadingDialog.dismiss();
                    }
                });
    }


    @Override
    public void initTitle() {
        setTitleText("车贷账单");
        // Passing this makes taps on the add icon arrive in onViewClick.
        setRightImage(R.mipmap.ic_add, this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dataList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billcarlist);
    }

    @Override
    public void onListItemClicked(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClicked(parent, view, position, id);

        Intent in = new Intent();
        in.setClass(this, BillCarDetailActivity.class);
        // The ListView position counts header views, so they are subtracted to index the adapter;
        // for example, with one header, tapping the first bill gives position 1 and item 0.
        BillDetailModel model = adapter.getItem(position - listView.getRefreshableView().getHeaderViewsCount());
        in.putExtra("model", model);
        this.startActivity(in);
    }

    @Override
    protected void initViews() {
        super.initViews();
        promptView = findView(R.id.prompt);
        listView = findView(R.id.lv_billcarlist);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        promptView.showLoading();
        // Tapping the prompt, for example in its error state, reloads from page 0.
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onPromptClick(View v) {
                pageIndex = 0;
                loadBillList();
            }
        });

        listView.setOnItemClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The mode ends as PULL_FROM_START; pull-up is turned on only after a full page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                loadBillList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex += 1;
                loadBillList();
            }
        });

        //点击编辑删除出发事件
        RxBus.getInstance().toObservable(BillDetailModel.class)
                .compose(this.<BillDetailModel>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<BillDetailModel>() {
                    @Override
                    public void call(BillDetailModel model) {
                        if (model != null) {
                            // A busType of 0 means delete; any other value opens the edit screen
                            // with the model.
                            if (model.busType == 0) {//点了删除
                                showDeleteDialog(model);
                            } else {//编辑
                                Intent in = new Intent();
                                in.setClass(BillCarListActivity.this, AddBillCarActivity.class);
                                in.putExtra("model", model);
                                startActivity(in);
                            }
                        }
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        //加载最新数据
        pageIndex = 0;
        loadBillList();
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // Matches by view id, so only the add icon opens the add screen; the event is tracked
        // before the screen starts.
        if (v.getId() == getRightImageView().getId()) {
            EventTracker.getInstance().trackEvent("车贷账单_添加icon");
            Intent in = new Intent(this, AddBillCarActivity.class);
            this.startActivity(in);
        }
    }


}
