/*
 * Logs the user in with a phone number and password. It also opens the register and
 * forgot-password screens and records a tracking event for each input focus and button. A
 * successful login stores the returned token in preferences and the user in the session manager,
 * then replaces this screen with the main screen. A RESULT_OK from register or forgot-password
 * leads to the main screen in the same way.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.model.UserJsonModel;
import com.talnevio.anteater.session.UserSessionManager;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;

/**
 * 功能：登录
 */
public class LoginActivity extends BaseActivity {
    private EditText usernameEdit, passwordEdit;
    private Button loginButton;
    private TextView registerText, forgetPwdText;

    private LoadingDialog loadingDialog;
    /**
     * One request code is shared by the register and forgot-password screens. onActivityResult
     * reads it as this.requestCode because its parameter has the same name.
     */
    private final int requestCode = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initViews() {
        super.initViews();
        usernameEdit = findView(R.id.et_login_username);
        passwordEdit = findView(R.id.et_login_pwd);
        loginButton = findView(R.id.bt_login);
        registerText = findView(R.id.tv_register);
        forgetPwdText = findView(R.id.tv_forget_pwd);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        loginButton.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Tracks only when a field gains focus, so the event fires each time the user
                // moves into that field.
                if (hasFocus) {
                    EventTracker.getInstance().trackEvent("登录_输入手机号码");
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EventTracker.getInstance().trackEvent("登录_输入密码");
                }
            }
        });
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        int id = v.getId();
        if (id == loginButton.getId()) {
            login();
        } else if (id == registerText.getId()) {
            EventTracker.getInstance().trackEvent("登录_注册账户");
            // Both this and the forgot-password screen are started for a result, so a success in
            // either can skip logging in here.
            startActivityForResult(new Intent(this, RegisterActivity.class), requestCode);
        } else if (id == forgetPwdText.getId()) {
            EventTracker.getInstance().trackEvent("登录_忘记密码");
            startActivityForResult(new Intent(this, ForgetpwdActivity.class), requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK under the shared code opens the main screen and finishes this one; other
        // results leave the user on the login form.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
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

    //判断输入的用户名和密码是否符合条件
    private boolean validateInput() {
        if (TextUtils.isEmpty(usernameEdit.getText().toString()) ||
                TextUtils.isEmpty(passwordEdit.getText().toString())) {
            ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
            return false;
        }
        return true;
    }

    //登录
    private void login() {
        if (validateInput()) {
            showLoading();
            EventTracker.getInstance().trackEvent("登录_登录");
            // Sends the raw field text after validateInput has checked that neither is empty; the
            // third login parameter is passed as null.
            VolleyHelper.post(tag, UserJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getLoginParams(
                    usernameEdit.getText().toString(), passwordEdit.getText().toString(), null),
                    new ObjectResponseListener<UserJsonModel>() {
                        @Override
                        public void onSuccess(UserJsonModel response) {
                            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(LoginActivity.this);
                            // Removes any stored "JPUSH_ALIAS" and commits the new token before
                            // saving the user, so later requests read the new login's token.
                            preferenceHelper.remove("JPUSH_ALIAS");
                            preferenceHelper.putStringAndCommit("TOKEN", response.data.token);

                            UserSessionManager.getInstance().saveUser(response.data);

                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                            // finish() removes the login screen, so going back from the main
                            // screen does not return here.
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(UserJsonModel error) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
        }
    }
}
