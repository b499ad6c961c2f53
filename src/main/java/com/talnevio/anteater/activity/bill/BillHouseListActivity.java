/*
 * Lists the user's mortgage bills a page at a time and routes taps and bus events to the detail,
 * edit and delete flows. Every onResume resets to page 0 and reloads through loadList. Pull-down
 * and pull-up share the same page counter, and results merge into dataList, which the adapter
 * reads. Edit and delete requests arrive as BillDetailModel events on RxBus until the activity is
 * destroyed. Confirming a delete stores the record id and row position in fields, and deleteRecord
 * then uses them to call the server and drop that row.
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
import com.talnevio.anteater.adapter.BillHouseAdapter;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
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
 * 房贷账单列表
 */
public class BillHouseListActivity extends BaseTitleBarActivity {

    /**
     * Sent as the first argument of getBillListParams in every list request from this screen.
     */
    public static int BUS_TYPE_HOUSE = 9200;

    private BillHouseAdapter adapter;
    private PullToRefreshListView listView;
    private ArrayList<BillDetailModel> dataList;
    private PromptView promptView;
    private int page;
    private LoadingDialog loadingDialog;

    /**
     * Created on the first delete request and reused after that. Its buttons read recordId and
     * position when clicked, so each reuse acts on the most recent request.
     */
    private ConfirmDialog deleteDialog;

    /**
     * Id of the record waiting for delete confirmation. showDeleteConfirm sets it and deleteRecord
     * reads it.
     */
    private String recordId;

    /**
     * Index in dataList of the row to remove once the server confirms the delete. It is copied
     * from the event's model.position.
     */
    private int position;

    @Override
    public void initTitle() {
        setTitleText("房贷账单");
        setRightImage(R.mipmap.ic_add, this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dataList = new ArrayList<>();
    }

    @Override
    public void onListItemClicked(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClicked(parent, view, position, id);
        Intent intent = new Intent();
        intent.setClass(this, BillHouseDetailActivity.class);
        // The click position also counts the inner ListView's header views, so they are subtracted
        // to get the adapter index. With one header, a tap at position 1 opens item 0.
        intent.putExtra("model", adapter.getItem(position - listView.getRefreshableView().getHeaderViewsCount()));
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        promptView = findView(R.id.prompt);
        listView = findView(R.id.lv_billhouselist);
    }



    @Override
    protected void initListeners() {
        super.initListeners();
        // The loading state stays up until the first response arrives, because loadList itself
        // shows no dialog.
        promptView.showLoading();
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onPromptClick(View v) {
                // A retry from the error prompt always restarts at the first page.
                page = 0;
                loadList();
            }
        });

        listView.setOnItemClickListener(this);
        // The second call wins, so only pull-down is enabled at first. loadList turns on both
        // directions when a full page of 20 arrives.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                loadList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = page + 1;
                loadList();
            }
        });

        // Listens for BillDetailModel events until onDestroy. A non-null event with a non-zero
        // busType opens AddBillHouseActivity with the model as its "model" extra, and a busType of
        // zero asks the user to confirm a delete.
        RxBus.getInstance().toObservable(BillDetailModel.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<BillDetailModel>() {
                    @Override
                    public void call(BillDetailModel billDetailModel) {
                        if (billDetailModel != null) {
                            if (billDetailModel.busType != 0) {
                                Intent intent = new Intent();
                                intent.setClass(BillHouseListActivity.this, AddBillHouseActivity.class);
                                intent.putExtra("model", billDetailModel);
                                startActivity(intent);
                            } else {
                                showDeleteConfirm(billDetailModel);
                            }
                        }
                    }
                });
    }

    private void showDeleteConfirm(BillDetailModel model) {
        recordId = model.id;
        position = model.position;

        // Label for the confirm message: the name parsed from info_create, or "房贷账单" when parsing
        // yields null or the name is empty.
        BillDetailInfoModel infoModel = GsonHelper.createGson().fromJson(model.info_create, BillDetailInfoModel.class);
        String name;
        if (infoModel == null || TextUtils.isEmpty(infoModel.name)) {
            name = "房贷账单";
        } else {
            name = infoModel.name;
        }

        // On first use the dialog is built with cancel and confirm buttons and made
        // non-cancellable. Later calls only replace the message before showing it again.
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
                    // Confirm closes the dialog and then sends the delete for the stored recordId.
                    deleteDialog.dismiss();
                    deleteRecord();
                }
            });
            deleteDialog.setMessage("确定删除“" + name + "”？");
            deleteDialog.setCancelable(false);
        } else {
            deleteDialog.setMessage("确定删除“" + name + "”？");
        }
        deleteDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billhouselist);
    }

    @Override
    protected void onResume() {
        // Runs on the first showing and on every return, for example from the add or detail
        // screen, so the list always restarts from page 0 with fresh data.
        super.onResume();
        page = 0;
        loadList();
    }

    /**
     * Sends a GET for recordId behind the blocking dialog. The row is removed only after success,
     * and on error the list stays unchanged.
     */
    private void deleteRecord() {
        showLoadingDialog();
        VolleyHelper.get(tag,
                BaseResultModel.class,
                ApiRequestParams.getApiHost(),
                getApiClient().getDeleteBillParams(recordId),
                new ObjectResponseListener<BaseResultModel>() {

                    @Override
                    public void onSuccess(BaseResultModel baseModel) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Removes by index, so position must still match the row's place in
                        // dataList as it was when the delete was requested.
                        dataList.remove(position);
                        adapter.notifyDataSetChanged();
                        ToastHelper.getInstance().showToast("删除成功");
                    }

                    @Override
                    public void onError(BaseResultModel baseModel) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * The dialog is created on first use, cannot be dismissed with back or an outside touch, and
     * is reused by every later call.
     */
    private LoadingDialog showLoadingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(BillHouseListActivity.this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Requests the current page for BUS_TYPE_HOUSE. Unlike the detail screen it shows no loading
     * dialog and relies on the pull-to-refresh indicator and the prompt view instead.
     */
    private void loadList() {
        VolleyHelper.post(tag,
                BillDetailJsonModel.class,
                ApiRequestParams.getApiHost(),
                getApiClient().getBillListParams(BUS_TYPE_HOUSE, page), new ObjectResponseListener<BillDetailJsonModel>() {

                    @Override
                    public void onSuccess(BillDetailJsonModel billDetailJsonModel) {
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }

                        // An empty first page shows the empty prompt and clears the rows. An empty
                        // later page only restores bottom-only bounce in the else branch.
                        if (page == 0 && (billDetailJsonModel.data == null || billDetailJsonModel.data.size() == 0)) {
                            promptView.showEmptyWithIcon("您还没有房贷账单~", R.mipmap.ic_empty_house);
                            dataList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (null != billDetailJsonModel.data && billDetailJsonModel.data.size() > 0) {

                            // Page 0 replaces the existing rows instead of appending to them.
                            if (page == 0) {
                                if (dataList.size() > 0) {
                                    dataList.clear();
                                }
                            }
                            dataList.addAll(billDetailJsonModel.data);

                            // The prompt is hidden on every non-empty result; the adapter is
                            // created on the first one.
                            promptView.hideAll();
                            if (adapter == null) {
                                adapter = new BillHouseAdapter(BillHouseListActivity.this, dataList, R.layout.item_billhouse);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            // A full page of 20 enables pull-up. A shorter page keeps the current
                            // mode until an empty later page resets it.
                            if (billDetailJsonModel.data.size() == 20) {
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    @Override
                    public void onError(BillDetailJsonModel billDetailJsonModel) {
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }
                        // A failed later page is asked for again on the next pull-up.
                        if (page > 0) {
                            page--;
                        }
                        // The error prompt appears only if no non-empty page has ever been shown;
                        // otherwise the existing rows stay on screen. Tapping the prompt reloads
                        // from page 0.
                        if (adapter == null) {
                            promptView.showError(true);
                            promptView.setErrorText("再次刷新");
                        }
                    }
                });
    }


    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // Only the add icon registered in initTitle is handled here. It logs a tracking event and
        // opens AddBillHouseActivity without a model extra.
        if (view.getId() == getRightImageView().getId()) {
            EventTracker.getInstance().trackEvent("房贷账单_添加icon");
            startActivity(new Intent(this, AddBillHouseActivity.class));
        }
    }
}
