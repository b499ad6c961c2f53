/*
 * Changes the password of the signed-in user. The submit button sends the old and new passwords in
 * one POST. On success the token and user in the response replace the stored ones, a toast
 * confirms, and the screen closes. A non-cancelable loading dialog covers the request and is
 * dismissed in both outcomes. On error the screen stays open with the fields as typed.
 */
package com.talnevio.anteater.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talnevio.anteater.R;
import com.talnevio.anteater.model.UserJsonModel;
import com.talnevio.anteater.session.UserSessionManager;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;

/**
 * 设置新密码
 */
public class EditPwdActivity extends BaseTitleBarActivity {

    private Button submitButton;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;

    private LoadingDialog loadingDialog;

    @Override
    protected void initViews() {
        super.initViews();
        submitButton = findView(R.id.bt_editpwd);
        oldPwdEdit = findView(R.id.et_editpwd_old);
        newPwdEdit = findView(R.id.et_editpwd_new);
    }

    /**
     * Built once and reused on repeated submits; it cannot be dismissed by the user while the
     * request runs.
     */
    private LoadingDialog showLoading(){
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    private void submitChange(){
        showLoading();
        VolleyHelper.post(tag,UserJsonModel.class,ApiRequestParams.getApiHost()
                ,getApiClient().buildEditPassword(newPwdEdit.getText().toString(),oldPwdEdit.getText().toString()),new ObjectResponseListener<UserJsonModel>() {
                    @Override
                    public void onSuccess(UserJsonModel result) {
                        handleSuccess(result);
                    }

                    @Override
                    public void onError(UserJsonModel result) {
                        handleError(result);
                    }

                    public void handleSuccess(final UserJsonModel result){
                        // The stored token and saved user are replaced before the screen closes.
                        PreferenceHelper.getInstance(EditPwdActivity.this).putStringAndCommit("TOKEN", result.data.token);
                        UserSessionManager.getInstance().saveUser(result.data);

                        if(loadingDialog!=null)
                            loadingDialog.dismiss();
                        ToastHelper.getInstance().showToast("修改成功");
                        finish();
                    }

                    // Only the dialog is closed here; no message is shown and the inputs are kept
                    // for another try.
                    public void handleError(UserJsonModel result){
                        if(loadingDialog!=null)
                            loadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        setTitleText("修改密码");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpwd);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // The view is matched by id.
        if(v.getId()==submitButton.getId()){
            submitChange();
        }
    }
}
