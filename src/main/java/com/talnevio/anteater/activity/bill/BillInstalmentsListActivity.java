/*
 * Shows the user's instalment bills that were entered by hand, and lets them add, edit or delete
 * one. Each resume fetches the whole list from the server into billList, and that one list is
 * shared with the adapter. Edit and delete requests come in as BillDetailModel events on RxBus,
 * and the subscription lasts until the activity is destroyed. A non-zero busType opens
 * AddBillInstalmentsActivity with the model, and zero sends a delete request. Every request shows
 * the shared loading dialog first and dismisses it in both its success and error callbacks.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.BillInstalmentsAdapter;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.model.BaseResultModel;
import com.talnevio.anteater.model.BillDetailJsonModel;
import com.talnevio.anteater.model.BillDetailModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Description:
 * 分期手动记账列表
 */
public class BillInstalmentsListActivity extends BaseTitleBarActivity {
    private ListView listView;
    private BillInstalmentsAdapter adapter;
    private ArrayList<BillDetailModel> billList;
    /**
     * Passed as the first argument to getBillListParams, so it selects which bills the list
     * request returns.
     */
    public static int BUS_TYPE_INSTALMENTS = 9000;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billinstalmentslist);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not once in onCreate, means the list is refreshed after returning from
        // AddBillInstalmentsActivity, whether a bill was added or edited there.
        loadBillList();
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // The right title-bar image is the add icon set in initTitle, and it opens the add screen
        // with no model attached.
        if (v.getId() == getRightImageView().getId()) {
            startActivity(new Intent(this, AddBillInstalmentsActivity.class));
        }
    }

    @Override
    public void initTitle() {
        setTitleText("分期手动记账账单");
        setRightImage(R.mipmap.ic_add, this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        billList = new ArrayList<>();
        listView = findView(R.id.lv_billinstalmentslist);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so events
        // posted after that no longer open screens or send requests for it.
        RxBus.getInstance().toObservable(BillDetailModel.class)
                .compose(this.<BillDetailModel>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<BillDetailModel>() {
                    @Override
                    public void call(BillDetailModel billDetailModel) {
                        if (billDetailModel != null) {
                            // A model with busType 0 counts as a delete request, and any other
                            // value counts as an edit request.
                            if (billDetailModel.busType != 0) {//编辑
                                Intent intent = new Intent();
                                intent.setClass(BillInstalmentsListActivity.this, AddBillInstalmentsActivity.class);
                                intent.putExtra("model", billDetailModel);
                                startActivity(intent);
                            } else {//删除
                                deleteBill(billDetailModel);
                            }
                        }
                    }
                });
    }

    //删除账单
    private void deleteBill(final BillDetailModel bill) {
        // The dialog cannot be cancelled, so it blocks the screen until one of the callbacks below
        // dismisses it.
        showLoadingDialog();
        VolleyHelper.post(tag, BaseResultModel.class, ApiRequestParams.getApiHost(),
                getApiClient().getDeleteBillParams(bill.id), new ObjectResponseListener<BaseResultModel>() {
                    @Override
                    public void onSuccess(BaseResultModel response) {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        // The row is removed locally at the index stored in bill.position, and the
                        // list is not fetched again. The position must therefore still match
                        // billList's current order.
                        billList.remove(bill.position);
                        adapter.notifyDataSetChanged();
                        ToastHelper.getInstance().showToast("删除成功");
                    }

                    @Override
                    public void onError(BaseResultModel response) {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                });
    }


    /**
     * Fetches the bill list with type BUS_TYPE_INSTALMENTS and 0 as the second argument. On
     * success it replaces billList's contents, and on error it only dismisses the dialog.
     */
    private void loadBillList() {
        showLoadingDialog();
        VolleyHelper.get(tag, BillDetailJsonModel.class,
                ApiRequestParams.getApiHost(), getApiClient().getBillListParams(
                        BUS_TYPE_INSTALMENTS, 0), new ObjectResponseListener<BillDetailJsonModel>() {
                    @Override
                    public void onSuccess(BillDetailJsonModel response) {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                        // The list is cleared and refilled in place, not replaced, because the
                        // adapter keeps a reference to this same ArrayList and
                        // notifyDataSetChanged only works on that instance.
                        if (billList.size() > 0) {
                            billList.clear();
                        }
                        billList.addAll(response.data);
                        // The adapter is built on the first successful load only. Later loads just
                        // tell it the shared list has changed.
                        if (adapter == null) {
                            adapter = new BillInstalmentsAdapter(BillInstalmentsListActivity.this, billList, R.layout.item_billinstalments);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(BillDetailJsonModel response) {
                        if (loadingDialog != null)
                            loadingDialog.dismiss();
                    }
                });
    }

    /**
     * Creates the dialog once and reuses it for every request, so the null checks in the callbacks
     * only matter if no dialog was ever shown.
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
}
