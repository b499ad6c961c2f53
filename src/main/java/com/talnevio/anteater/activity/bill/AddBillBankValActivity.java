/*
 * Second login step for banks that ask for a verification code. It receives the login id and the
 * original login parameter map from AddBillBankActivity. The confirm button sends the typed code
 * with that id through billBankVerify and, on success, opens the import result screen. The resend
 * text posts the saved login parameters again to get a new code, takes the new id from the reply
 * and greys itself out. A failed verify turns it blue and enabled again and shows the server
 * message.
 */
package com.talnevio.anteater.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.activity.BaseTitleBarActivity;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.model.EditBankAccountrResultJsonModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;

import java.util.HashMap;

public class AddBillBankValActivity extends BaseTitleBarActivity {

    /**
     * Id of the pending login; each successful resend replaces it, and every verify sends it.
     */
    private String bankId;
    /**
     * Raw map read back from the map extra. It holds site, login_type, username, password and,
     * when set, month_year, and resubmitLogin posts it again unchanged.
     */
    private HashMap loginParams;
    private EditText codeInput;
    private TextView submitText;
    private TextView errorText;
    private Button confirmButton;
    private LoadingDialog waitDialog;

    private LoadingDialog showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(false);
        }
        waitDialog.show();
        return waitDialog;
    }

    private void resubmitLogin() {
        showWaitDialog();
        VolleyHelper.post(tag, EditBankAccountrResultJsonModel.class, ApiRequestParams.getApiHost(),
                getApiClient().billBankLogin(loginParams), new ObjectResponseListener<EditBankAccountrResultJsonModel>() {
                    @Override
                    public void onError(EditBankAccountrResultJsonModel result) {
                        handleError(result);
                    }

                    @Override
                    public void onSuccess(EditBankAccountrResultJsonModel result) {
                        handleSuccess(result);
                    }

                    public void handleSuccess(EditBankAccountrResultJsonModel model) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        // The new code belongs to this login, so verify sends its id.
                        bankId = model.data.id;
                        // The resend link stays disabled after a new code is sent; only a failed
                        // verify that carries a message enables it again.
                        submitText.setEnabled(false);
                        submitText.setTextColor(ContextCompat.getColor(AddBillBankValActivity.this, R.color.black_3));
                    }

                    // A failed resend only closes the dialog: the old id and the link state are
                    // kept, and no message is shown.
                    public void handleError(EditBankAccountrResultJsonModel model) {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    }
                });
    }

    private void submitCode() {
        // Surrounding spaces are trimmed, so a code made only of blanks counts as empty and gets
        // the toast instead of a request.
        String verifyCode = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastHelper.getInstance().showToast("请输入验证码");
        } else {
            showWaitDialog();
            VolleyHelper.post(tag, BaseJsonModel.class, ApiRequestParams.getApiHost(),
                    getApiClient().billBankVerify(bankId, verifyCode), new ObjectResponseListener<BaseJsonModel>() {
                        @Override
                        public void onError(BaseJsonModel result) {
                            handleError(result);
                        }

                        @Override
                        public void onSuccess(BaseJsonModel result) {
                            handleSuccess(result);
                        }

                        public void handleSuccess(BaseJsonModel model) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            startActivity(new Intent(AddBillBankValActivity.this, AddBillBankResultActivity.class));
                        }

                        public void handleError(BaseJsonModel model) {
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                            // The link is enabled again only when the failure carries a message; a
                            // null model or message leaves it as it was.
                            if (model != null && model.msg != null) {
                                submitText.setEnabled(true);
                                submitText.setTextColor(ContextCompat.getColor(AddBillBankValActivity.this, R.color.blue_4));
                                errorText.setText(model.msg);
                            }
                        }
                    });
        }
    }

    @Override
    public void initTitle() {
        setTitleText("输入验证码");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        if (getIntent() != null) {
            bankId = getIntent().getStringExtra("id");
            // Cast back to the HashMap that AddBillBankActivity put in; the result is null if the
            // extra is absent.
            loginParams = (HashMap) getIntent().getSerializableExtra("map");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        codeInput = findView(R.id.et_addbillbankval);
        submitText = findView(R.id.tv_addbillbankval);
        errorText = findView(R.id.tv_addbillbankval_error);
        confirmButton = findView(R.id.bt_addbillbankval);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        submitText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbillbankval);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        if (view.getId() == confirmButton.getId()) {
            submitCode();
        } else if (view.getId() == submitText.getId()) {
            resubmitLogin();
        }
    }
}
