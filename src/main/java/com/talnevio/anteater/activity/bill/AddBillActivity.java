/*
 * Entry screen for adding a bill: it fetches the list of importable banks and offers two fixed
 * options, a mailbox import and manual input. initListeners wires the clicks and starts
 * loadBankElements, which shows a blocking wait dialog, requests the bank list and, on success,
 * fills the list through a BankElementsAdapter. Tapping a bank sends that row's model to
 * AddBillBankActivity and logs a tracking event chosen by the row's position.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.adapter.BankElementsAdapter;
import com.talnevio.anteater.model.BillBankElementsJsonModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.MyListView;

public class AddBillActivity extends BaseTitleBarActivity {
    private LinearLayout mailLayout;
    private LinearLayout inputLayout;
    private MyListView billList;
    private LoadingDialog waitDialog;
    private BankElementsAdapter adapter;

    /**
     * Creates the dialog once and reuses it on later calls; it ignores back and outside touches,
     * so only the response handlers below dismiss it.
     */
    private LoadingDialog showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
        }
        waitDialog.show();
        return waitDialog;
    }

    private void loadBankElements() {
        showWaitDialog();
        VolleyHelper.get(tag, BillBankElementsJsonModel.class, ApiRequestParams.getApiHost(),
                getApiClient().billBankList(), new ObjectResponseListener<BillBankElementsJsonModel>() {
                    @Override
                    public void onError(BillBankElementsJsonModel result) {
                        handleError(result);
                    }

                    @Override
                    public void onSuccess(BillBankElementsJsonModel result) {
                        handleSuccess(result);
                    }

                    // adapter stays null until this runs, and onListItemClicked reads the tapped
                    // row from it.
                    public void handleSuccess(BillBankElementsJsonModel model) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        adapter = new BankElementsAdapter(AddBillActivity.this, model.data, R.layout.item_billbankadd);
                        billList.setAdapter(adapter);
                    }

                    // On failure the dialog closes and the list is left empty, with no message
                    // shown.
                    public void handleError(BillBankElementsJsonModel model) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void initTitle() {
        setTitleText("添加账单");
    }

    @Override
    public void onListItemClicked(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClicked(parent, view, position, id);
        Intent intent = new Intent();
        intent.setClass(this, AddBillBankActivity.class);
        // AddBillBankActivity reads this extra with getParcelableExtra, so the row item has to be
        // Parcelable.
        intent.putExtra("model", adapter.getItem(position));

        String eventName = null;
        // The event name depends only on the row position, not on the bank in the row: rows 0 to 4
        // each get a fixed name, and any later row logs nothing.
        switch (position) {
            case 0:
                eventName = "网银导入_浦发银行";
                break;
            case 1:
                eventName = "网银导入_招商银行";
                break;
            case 2:
                eventName = "网银导入_交通银行";
                break;
            case 3:
                eventName = "网银导入_广发银行";
                break;
            case 4:
                eventName = "网银导入_中国银行";
                break;
        }
        if (!TextUtils.isEmpty(eventName)) {
            EventTracker.getInstance().trackEvent(eventName);
        }
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mailLayout = findView(R.id.ll_addbill_mail);
        inputLayout = findView(R.id.ll_addbill_input);
        billList = findView(R.id.lv_addbill);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mailLayout.setOnClickListener(this);
        inputLayout.setOnClickListener(this);
        billList.setOnItemClickListener(this);
        // Needs the views bound in initViews, because the success handler sets the adapter on
        // billList.
        loadBankElements();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbill);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // Both rows were given this activity as their click listener in initListeners; the mail
        // row also logs a tracking event before it opens the email list.
        switch (view.getId()) {
            case R.id.ll_addbill_mail:
                EventTracker.getInstance().trackEvent("账单管理_信用卡账单");
                startActivity(new Intent(this, BillCreditEmailListActivity.class));
                break;
            case R.id.ll_addbill_input:
                startActivity(new Intent(this, AddBillInputActivity.class));
                break;
        }
    }
}
