/*
 * Shows the income bills from a single unpaged request that is repeated on every onResume, with
 * each response replacing the rows in dataList, which the adapter also reads. RxBus delivers
 * BillDetailModel events until onDestroy. An event with a non-zero busType opens
 * AddBillIncomeActivity for editing. A busType of zero deletes the record right away with no
 * confirmation, and the row at the model's position is removed once the server reports success.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.BillIncomeAdapter;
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

public class BillIncomeListActivity extends BaseTitleBarActivity {

    /**
     * Sent as the first argument of getBillListParams, always together with page 0.
     */
    public static int BUS_TYPE_INCOME = 8000;

    private BillIncomeAdapter adapter;
    private ListView listView;
    /**
     * Created in initViews and shared with the adapter, which is only notified after changes.
     */
    private ArrayList<BillDetailModel> dataList;

    private LoadingDialog loadingDialog;

    @Override
    public void initTitle() {
        setTitleText("收益账单");
        setRightImage(R.mipmap.ic_add, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billincomelist);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads the full list, so records added or edited elsewhere
        // appear.
        loadList();
    }

    @Override
    protected void initViews() {
        super.initViews();
        dataList = new ArrayList<>();
        listView = findView(R.id.lv_billincomelist);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        RxBus.getInstance().toObservable(BillDetailModel.class)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<BillDetailModel>() {
                    @Override
                    public void call(BillDetailModel billDetailModel) {
                        if (billDetailModel != null) {
                            if (billDetailModel.busType != 0) {
                                Intent intent = new Intent();
                                intent.setClass(BillIncomeListActivity.this, AddBillIncomeActivity.class);
                                intent.putExtra("model", billDetailModel);
                                startActivity(intent);
                            } else {
                                deleteRecord(billDetailModel);
                            }
                        }
                    }
                });
    }

    /**
     * Sends a GET for the record's id behind the blocking dialog. The row is removed only if the
     * request succeeds.
     */
    private void deleteRecord(final BillDetailModel billModel) {
        showLoadingDialog();
        VolleyHelper.get(tag,
                BaseResultModel.class,
                ApiRequestParams.getApiHost(),
                getApiClient().getDeleteBillParams(billModel.id),
                new ObjectResponseListener<BaseResultModel>() {

                    @Override
                    public void onSuccess(BaseResultModel baseModel) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // Removes by index, so billModel.position must still match the row's place
                        // in dataList.
                        dataList.remove(billModel.position);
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
            loadingDialog = new LoadingDialog(BillIncomeListActivity.this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Always requests page 0 and keeps the blocking dialog up until either callback dismisses it.
     */
    private void loadList() {
        showLoadingDialog();
        VolleyHelper.post(tag,
                BillDetailJsonModel.class,
                ApiRequestParams.getApiHost(),
                getApiClient().getBillListParams(BUS_TYPE_INCOME, 0), new ObjectResponseListener<BillDetailJsonModel>() {

                    @Override
                    public void onSuccess(BillDetailJsonModel billDetailJsonModel) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Each successful load replaces all rows, because this screen never
                        // appends.
                        if (dataList.size() > 0) {
                            dataList.clear();
                        }

                        dataList.addAll(billDetailJsonModel.data);

                        // The adapter is built on the first successful load, and later loads only
                        // notify it.
                        if (adapter == null) {
                            adapter = new BillIncomeAdapter(BillIncomeListActivity.this, dataList, R.layout.item_billincome);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(BillDetailJsonModel billDetailJsonModel) {
                        // On failure the previous rows stay on screen and no message is shown.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // The add icon opens AddBillIncomeActivity without a model extra.
        if (view.getId() == getRightImageView().getId()) {
            startActivity(new Intent(this, AddBillIncomeActivity.class));
        }
    }
}
