/*
 * Runs phone-number sign-up: it requests an SMS verification code, then posts phone, password and
 * code to the API and stores the returned token and user on success. The resend countdown runs in
 * MyApplication, not here. This activity only registers itself as the CountdownListener while it
 * is visible, from onPostResume to onPause. Each tick arrives through onTick and is passed as a
 * Message to CountdownHandler, which updates the verify-code button. The handler must exist, being
 * created in initData, before the listener is registered, because onTick uses it without a null
 * check.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnevio.anteater.MyApplication;
import com.talnevio.anteater.R;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.model.UserJsonModel;
import com.talnevio.anteater.session.UserSessionManager;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;

import java.lang.ref.WeakReference;

public class RegisterActivity extends BaseTitleBarActivity implements MyApplication.CountdownListener {
    /**
     * CountdownHandler that applies countdown ticks to the verify-code button; onTick sends it
     * messages with what=0 and the remaining seconds in arg1, or what=1 when the count reaches
     * zero.
     */
    private Handler handler;

    private LoadingDialog loadingDialog;

    private EditText phoneEdit;

    private TextView verifyCodeButton;

    private EditText verifyCodeEdit;

    private EditText pwdEdit;

    private TextView agreementView;

    private Button registerButton;

    private TextView loginLink;

    /**
     * Creates the dialog once and reuses it on later calls. It cannot be cancelled by touch or
     * back, so it stays up until a request callback dismisses it.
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
     * Only checks that the phone field is non-empty; the number's format is not checked here. The
     * countdown starts only after the server reports success, so a failed request leaves the
     * button enabled for another try.
     */
    private void sendVerifyCode() {
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            ToastHelper.getInstance().showToast("手机号码不能为空");
        } else {
            showLoadingDialog();

            // The request is tagged with the activity's tag. Both callbacks dismiss the dialog so
            // it never stays open after a reply.
            VolleyHelper.post(tag, BaseJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().buildVerifyCode(phoneEdit.getText().toString()), new ObjectResponseListener<BaseJsonModel>() {
                @Override
                public void onError(BaseJsonModel baseJsonModel) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(BaseJsonModel baseJsonModel) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    MyApplication.startCountdown();
                }
            });
        }
    }

    /**
     * Does nothing unless checkInput passes. On success the result is RESULT_OK, which lets the
     * calling activity tell a completed sign-up from a plain back press.
     */
    private void register() {
        if (checkInput()) {
            showLoadingDialog();

            VolleyHelper.post(tag, UserJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getRegisterParams(phoneEdit.getText().toString(), pwdEdit.getText().toString(), verifyCodeEdit.getText().toString()), new ObjectResponseListener<UserJsonModel>() {
                @Override
                public void onError(UserJsonModel userJsonModel) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(UserJsonModel userJsonModel) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // The token is written to preferences under "TOKEN" and committed before the
                    // session is saved, so the token is stored before finish returns to the
                    // caller.
                    PreferenceHelper.getInstance(RegisterActivity.this).putStringAndCommit("TOKEN", userJsonModel.data.token);
                    UserSessionManager.getInstance().saveUser(userJsonModel.data);

                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }

    /**
     * Returns true only when phone, password and code are all non-empty. Text is not trimmed, so a
     * field holding only spaces passes.
     */
    private boolean checkInput() {
        boolean checkResult = false;

        if (TextUtils.isEmpty(phoneEdit.getText().toString()) || TextUtils.isEmpty(pwdEdit.getText().toString()) || TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
            ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
        } else {
            checkResult = true;
        }

        return checkResult;
    }

    @Override
    public void initTitle() {
        setTitleText("注册");
    }

    /**
     * Zero maps to what=1, which restores the button. Any other value maps to what=0 with the
     * seconds in arg1; for example 42 makes the button read "重新发送(42)".
     */
    @Override
    public void onTick(int remainInseconds) {
        if (remainInseconds == 0) {
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 0;
            message.arg1 = remainInseconds;
            handler.sendMessage(message);
        }
    }

    /**
     * Static, holding only a WeakReference to the activity, so pending messages do not keep a
     * finished activity in memory. Messages for an activity that has already been collected are
     * dropped.
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<RegisterActivity> activityRef;

        private CountdownHandler(RegisterActivity activity) {
            this.activityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity registerActivity = activityRef.get();

            if (registerActivity != null) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0:
                        // Disables the button on the first tick so the user cannot request another
                        // code while the countdown runs.
                        if (registerActivity.verifyCodeButton.isEnabled()) {
                            registerActivity.verifyCodeButton.setEnabled(false);
                        }
                        registerActivity.verifyCodeButton.setText("重新发送(" + msg.arg1 + ")");
                        break;

                    case 1:
                        registerActivity.verifyCodeButton.setEnabled(true);
                        registerActivity.verifyCodeButton.setText("获取验证码");
                        break;
                }
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The no-argument Handler constructor binds to the current thread's looper, which is the
        // UI thread here. That lets handleMessage touch views even if onTick is called from
        // another thread.
        handler = new RegisterActivity.CountdownHandler(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        phoneEdit = findView(R.id.et_register_username);
        verifyCodeButton = findView(R.id.tv_register_verify_code);
        loginLink = findView(R.id.tv_register_finish);
        verifyCodeEdit = findView(R.id.et_register_verify_code);
        pwdEdit = findView(R.id.et_register_pwd);
        agreementView = findView(R.id.tv_register_agreement);
        registerButton = findView(R.id.bt_register);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Underlines the agreement text so it reads as a link.
        agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        verifyCodeButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EventTracker.getInstance().trackEvent("注册_输入手机号码");
                }
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EventTracker.getInstance().trackEvent("注册_输入验证码");
                }
            }
        });

        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EventTracker.getInstance().trackEvent("注册_输入密码");
                }
            }
        });
    }

    /**
     * The tracking event fires on every finish, including the one after a successful registration,
     * not only on back navigation.
     */
    @Override
    public void finish() {
        super.finish();

        EventTracker.getInstance().trackEvent("注册－返回");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregisters while paused so ticks do not update a hidden screen. The countdown keeps
        // running in MyApplication, and the next tick after resuming brings the button up to date.
        MyApplication.setCountdownListener(null);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        MyApplication.setCountdownListener(this);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        // Views are matched by comparing IDs rather than by switching on resource IDs.
        if (v.getId() == verifyCodeButton.getId()) {
            sendVerifyCode();
        } else if (v.getId() == registerButton.getId()) {
            EventTracker.getInstance().trackEvent("注册_注册按钮");
            register();
        } else if (v.getId() == loginLink.getId()) {
            EventTracker.getInstance().trackEvent("注册_已有账号直接登录");
            finish();
        } else if (v.getId() == agreementView.getId()) {
            startActivity(new Intent(this, AgreementActivity.class));
        }
    }
}
