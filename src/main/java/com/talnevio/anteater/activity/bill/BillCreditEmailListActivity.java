/*
 * Lists the mailboxes offered for importing credit card bills, loaded once from the site config
 * under "site-mailbox" when initListeners runs. Tapping a row opens EmailLoginActivity with that
 * mailbox under the "model" extra. The right title image logs a tracking event and opens
 * EmailManagerActivity. A wait dialog that the user cannot dismiss covers the load until either
 * callback closes it.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.adapter.CreditEmailAdapter;
import com.talnevio.anteater.model.EmailListJsonModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;

/**
 * 信用卡邮箱导入--邮箱列表
 */
public class BillCreditEmailListActivity extends BaseTitleBarActivity {
    private ListView listView;
    private CreditEmailAdapter adapter;
    private LoadingDialog loadingDialog;

    /**
     * Made once and reused. The user cannot dismiss it, so each request callback must dismiss it.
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
     * Each success builds a new adapter over response.data instead of updating the old one.
     */
    private void loadEmailList() {
        showLoadingDialog();

        VolleyHelper.get(tag, EmailListJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getSiteConfigParams("site-mailbox"), new ObjectResponseListener<EmailListJsonModel>() {
            @Override
            public void onSuccess(EmailListJsonModel response) {
                handleSuccess(response);
            }

            @Override
            public void onError(EmailListJsonModel response) {
                handleError(response);
            }

            public void handleSuccess(EmailListJsonModel response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                adapter = new CreditEmailAdapter(BillCreditEmailListActivity.this, response.data, R.layout.item_billcreditemail);
                listView.setAdapter(adapter);
            }

            // On failure the list keeps whatever it showed before, and the request is not
            // repeated.
            public void handleError(EmailListJsonModel response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleText("邮箱导入");
        setRightImage(R.mipmap.ic_add_bill_email, this);
    }

    @Override
    public void onListItemClicked(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClicked(parent, view, position, id);
        Intent intent = new Intent();
        intent.setClass(this, EmailLoginActivity.class);
        intent.putExtra("model", adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = findView(R.id.lv_billcreditlist_eamil);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        listView.setOnItemClickListener(this);
        // The list loads once per creation of the screen, not on each resume.
        loadEmailList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billcreditemaillist);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        // Compares view ids because the same click handler receives clicks from every view given
        // this activity as listener.
        if (v.getId() == getRightImageView().getId()) {
            EventTracker.getInstance().trackEvent("邮箱导入_邮箱管理按钮");
            Intent intent = new Intent(this, EmailManagerActivity.class);
            startActivity(intent);
        }
    }
}
