/*
 * Lists the user's credit card bills and deletes one on request. The list reloads on every
 * onResume, so returning from the detail or mailbox screens shows fresh data. Deletions arrive as
 * BillDetailModel events on RxBus, subscribed until the activity is destroyed. Each event posts a
 * delete request and, on success, removes the row at the bill's position. Row taps open
 * BillCreditDetailActivity, and the two title images open the mailbox import and mailbox manager
 * screens.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.adapter.BillCreditAdapter;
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
 * 信用卡账单列表
 */
public class BillCreditListActivity extends BaseTitleBarActivity {
    /**
     * Bill type sent with the list request. BillDetailActivity compares a record's id_type against
     * this value and TYPE_CREDIT_CARD_EXTRA to treat the bill as a credit card.
     */
    public static int TYPE_CREDIT_CARD = 2000;// 信用卡
    public static int TYPE_CREDIT_CARD_EXTRA = 11000;
    private ListView listView;

    private ArrayList<BillDetailModel> billList;
    private BillCreditAdapter adapter;
    private LoadingDialog loadingDialog;

    /**
     * The row is removed only after the server accepts the delete, so bill.position must still
     * point at the same entry in billList when the reply arrives.
     */
    private void deleteBill(final BillDetailModel bill) {
        showLoadingDialog();
        VolleyHelper.post(tag, BaseResultModel.class, ApiRequestParams.getApiHost(), getApiClient().getDeleteBillParams(bill.id), new ObjectResponseListener<BaseResultModel>() {
            @Override
            public void onSuccess(BaseResultModel response) {
                handleSuccess(response);
            }

            @Override
            public void onError(BaseResultModel response) {
                handleError(response);
            }

            public void handleSuccess(BaseResultModel response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                billList.remove(bill.position);
                adapter.notifyDataSetChanged();
                ToastHelper.getInstance().showToast("删除成功");
            }

            // On failure the row stays in the list.
            public void handleError(BaseResultModel response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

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
     * Always asks for page 0 of TYPE_CREDIT_CARD, so the whole screen shows a single page.
     */
    private void loadBillList() {
        showLoadingDialog();

        VolleyHelper.get(tag, BillDetailJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getBillListParams(TYPE_CREDIT_CARD, 0), new ObjectResponseListener<BillDetailJsonModel>() {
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

                // The list is cleared and refilled instead of replaced, because the adapter was
                // built on this same list object.
                if (billList.size() > 0) {
                    billList.clear();
                }
                billList.addAll(response.data);
                if (adapter == null) {
                    adapter = new BillCreditAdapter(BillCreditListActivity.this, billList, R.layout.item_billcredit);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            public void handleError(BillDetailJsonModel response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleText("信用卡账单");
        setRightImage(R.mipmap.ic_add, this);
        setRightImageTwo(R.mipmap.ic_email, this);
    }

    @Override
    public void onListItemClicked(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClicked(parent, view, position, id);
        Intent intent = new Intent();
        intent.setClass(this, BillCreditDetailActivity.class);
        intent.putExtra("model", adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The list must exist before the first load from onResume adds to it.
        billList = new ArrayList<>();
        listView = findView(R.id.lv_billcreditlist);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        listView.setOnItemClickListener(this);

        // Any BillDetailModel posted on the bus while this screen lives triggers a delete.
        // bindUntilEvent ends the subscription on DESTROY.
        RxBus.getInstance().toObservable(BillDetailModel.class).compose(this.<BillDetailModel>bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<BillDetailModel>() {
            @Override
            public void call(BillDetailModel model) {
                if (model != null) {
                    deleteBill(model);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billcreditlist);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also serves as the first load after creation.
        loadBillList();
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        // The first right image opens mailbox import, and the second opens mailbox management.
        if (v.getId() == getRightImageView().getId()) {
            startActivity(new Intent(BillCreditListActivity.this, BillCreditEmailListActivity.class));
        } else if (v.getId() == getRightImageViewTwo().getId()) {
            startActivity(new Intent(BillCreditListActivity.this, EmailManagerActivity.class));
        }
    }
}
