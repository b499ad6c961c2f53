/*
 * Resets a forgotten password by phone number. The user first requests a verification code, then
 * submits phone, new password and code. Success stores the returned token and user, sets RESULT_OK
 * and closes. The resend countdown is run by MyApplication: a successful code request starts it.
 * This activity registers as its listener in onPostResume and unregisters in onPause. Each tick is
 * posted as a Message to a static handler that holds the activity weakly and updates the code
 * button. Focus, submit and exit events are reported to EventTracker.
 */
package com.talnevio.anteater.activity;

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

/**
 * 忘记密码
 */
public class ForgetpwdActivity extends BaseTitleBarActivity implements MyApplication.CountdownListener{

    private EditText usernameEdit;
    private TextView getCodeView;
    private EditText verifyCodeEdit;
    private EditText newPwdEdit;
    private Button submitButton;

    private LoadingDialog loadingDialog;
    /**
     * Created in initData; onTick posts every countdown update through it.
     */
    private Handler countdownHandler;

    /**
     * Static, so it holds no implicit reference to the activity; the weak reference lets a
     * finished activity be collected while messages are pending. Created without a Looper, it runs
     * messages on the thread that constructed it, whatever thread calls onTick.
     */
    private static class CountdownHandler extends Handler{
        private WeakReference<ForgetpwdActivity> activityRef;

        /**
         * Constructor with a weak reference to host of this handler.
         *
         * @param activity Host of this handler.
         */
        private CountdownHandler(ForgetpwdActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Updates the verify-code button with the countdown state.
         */
        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; the message is then dropped.
            ForgetpwdActivity activity = activityRef.get();
            if (activity != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Counting down: the button is disabled on the first tick and then shows the
                    // seconds left from arg1.
                    case 0:
                        if (activity.getCodeView.isEnabled())
                            activity.getCodeView.setEnabled(false);
                        activity.getCodeView.setText("重新发送(" + msg.arg1 + ")");
                        break;
                    // Countdown over: the button is enabled again and shows its normal label.
                    case 1:
                        activity.getCodeView.setEnabled(true);
                        activity.getCodeView.setText("获取验证码");
                        break;
                }
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        usernameEdit = findView(R.id.et_forgetpwd_username);
        getCodeView = findView(R.id.tv_forgetpwd_verify_code);
        verifyCodeEdit = findView(R.id.et_forgetpwd_verify_code);
        newPwdEdit = findView(R.id.et_forgetpwd_pwd);
        submitButton = findView(R.id.bt_forgetpwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpwd);
    }

    private LoadingDialog showLoading(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    private void requestVerifyCode(){
        // An empty phone number only shows a toast; no request is sent and no countdown starts.
        if (TextUtils.isEmpty(usernameEdit.getText().toString()))
            ToastHelper.getInstance().showToast("手机号码不能为空");
        else{
            showLoading();
            VolleyHelper.post(tag,BaseJsonModel.class,ApiRequestParams.getApiHost()
                    ,getApiClient().buildVerifyCode(usernameEdit.getText().toString()),new ObjectResponseListener<BaseJsonModel>() {
                        @Override
                        public void onSuccess(BaseJsonModel result) {
                            handleSuccess(result);
                        }

                        @Override
                        public void onError(BaseJsonModel result) {
                            handleError(result);
                        }

                        public void handleSuccess(final BaseJsonModel result){
                            if(loadingDialog!=null)
                                loadingDialog.dismiss();

                            // The countdown starts only after the server accepts the request, so a
                            // failed request leaves the button usable at once.
                            MyApplication.startCountdown();
                        }

                        public void handleError(BaseJsonModel result){
                            if(loadingDialog!=null)
                                loadingDialog.dismiss();
                        }
                    });
        }

    }

    /**
     * Nothing is sent unless all three fields are filled.
     */
    private void submitReset(){
        if(checkInputs()){
            showLoading();
            VolleyHelper.post(tag, UserJsonModel.class, ApiRequestParams.getApiHost()
                    , getApiClient().buildInitPassword(usernameEdit.getText().toString(),newPwdEdit.getText().toString(),verifyCodeEdit.getText().toString()), new ObjectResponseListener<UserJsonModel>() {
                        @Override
                        public void onSuccess(UserJsonModel result) {
                            handleSuccess(result);
                        }

                        @Override
                        public void onError(UserJsonModel result) {
                            handleError(result);
                        }

                        public void handleSuccess(final UserJsonModel result) {
                            // The reset also signs the user in: the returned token and user are
                            // stored before closing.
                            PreferenceHelper.getInstance(ForgetpwdActivity.this).putStringAndCommit("TOKEN", result.data.token);
                            UserSessionManager.getInstance().saveUser(result.data);
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                            ToastHelper.getInstance().showToast("找回成功");

                            // Tells the caller the reset succeeded; other exits leave the default
                            // result.
                            setResult(RESULT_OK);
                            finish();
                        }

                        public void handleError(UserJsonModel result) {
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                        }
                    });

        }
    }

    /**
     * Any one empty field gives the same single error toast and false; contents are not checked
     * further.
     */
    private boolean checkInputs(){
        if(TextUtils.isEmpty(usernameEdit.getText().toString())||
                TextUtils.isEmpty(newPwdEdit.getText().toString())||
                TextUtils.isEmpty(verifyCodeEdit.getText().toString())
                ){
            ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
            return false;
        }else
            return true;
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        if(v.getId()==getCodeView.getId()){
            requestVerifyCode();
        }else if(v.getId()==submitButton.getId()){
            // Tracked before validation, so taps with empty fields are counted too.
            EventTracker.getInstance().trackEvent("忘记密码_提交按钮");
            submitReset();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        countdownHandler = new ForgetpwdActivity.CountdownHandler(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        getCodeView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // The three focus listeners report only when a field gains focus, not when it loses it.
        usernameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    EventTracker.getInstance().trackEvent("忘记密码_输入手机号码");
            }
        });

        newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    EventTracker.getInstance().trackEvent("忘记密码_输入新密码");
            }
        });

        verifyCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    EventTracker.getInstance().trackEvent("忘记密码_输入验证码");
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, including after a successful reset, so that path is also tracked
        // as a return.
        EventTracker.getInstance().trackEvent("忘记密码_返回");
    }

    @Override
    public void initTitle() {
        setTitleText("忘记密码");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, countdown ticks do not reach this activity; after onPostResume registers
        // it again, the next tick brings the button up to date.
        MyApplication.setCountdownListener(null);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        MyApplication.setCountdownListener(this);
    }

    @Override
    public void onTick(int i) {
        // Zero ends the countdown with message 1. Any other value sends message 0 carrying the
        // seconds in arg1, so i = 5 shows "重新发送(5)" on a disabled button.
        if (i == 0) {
            Message msg = new Message();
            msg.what = 1;
            countdownHandler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = i;
            countdownHandler.sendMessage(msg);
        }
    }
}
