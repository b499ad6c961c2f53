/*
 * Edits the signed-in user's profile held by UserSessionManager: the form is filled from the
 * session user, saveProfile checks the email and posts nickname and email, and the returned user
 * replaces the session copy before the screen closes. The avatar changes separately: tapping it
 * shows a ChooseImagePopup, a ChooseImageModel event on RxBus starts the camera or the gallery,
 * and onActivityResult encodes the chosen image to Base64 for uploadAvatar. Both requests share
 * one non-cancelable loading dialog that every response path dismisses.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.model.AddImageJsonModel;
import com.talnevio.anteater.model.ChooseImageModel;
import com.talnevio.anteater.model.UserJsonModel;
import com.talnevio.anteater.model.UserModel;
import com.talnevio.anteater.session.UserSessionManager;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.FileUtils;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.popupwindow.ChooseImagePopup;
import com.trello.rxlifecycle.ActivityEvent;
import com.util.StorageUtil;
import com.rxbus.RxBus;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Action1;

public class UserInfoActivity extends BaseTitleBarActivity {

    private LinearLayout container;

    private LinearLayout avatarView;
    private EditText nicknameInput;
    private EditText emailInput;
    private TextView mobileText;
    private Button saveButton;

    private ChooseImagePopup avatarPopup;
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private final int requestPick = 0x01;
    private final int requestCapture = 0x02;
    /**
     * Kept from the last gallery pick; the capture path uses imageFile instead.
     */
    private Uri avatarUri;
    private File imageDir;
    /**
     * Set when the camera is launched and read back in onActivityResult, since the camera writes
     * to this file rather than returning the image in the result intent.
     */
    private File imageFile;
    private String imageName;

    private LoadingDialog loadingDialog;

    public UserInfoActivity() {
    }

    /**
     * Posts the image as jpg with an extra 60000 argument that the profile save does not pass. On
     * success the session user's avatar is updated in place and RESULT_OK is set for the screen
     * that started this one; the screen stays open so nickname and email can still be edited.
     */
    private void uploadAvatar(final String base64Str) {
        showLoadingDialog();
        VolleyHelper.post(tag,
                AddImageJsonModel.class,
                ApiRequestParams.getApiHost(),
                getApiClient().buildSaveAvatar("jpg", base64Str),
                new ObjectResponseListener<AddImageJsonModel>() {
                    @Override
                    public void onError(AddImageJsonModel response) {
                        handleError(response);
                    }

                    @Override
                    public void onSuccess(AddImageJsonModel response) {
                        handleSuccess(response);
                    }

                    // A failed upload only closes the dialog; the session avatar keeps its old
                    // value.
                    private void handleError(AddImageJsonModel response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                    private void handleSuccess(AddImageJsonModel response) {
                        UserSessionManager.getInstance().getUser().avatar = response.data.url;
                        setResult(RESULT_OK);
                        ToastHelper.getInstance().showToast("设置成功");
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                },
                60000
        );
    }

    private boolean isValidEmail(String email) {
        String expression = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]" +
                "{1,3})(\\]?)$";
        Pattern inputStr = Pattern.compile(expression);
        Matcher matcher = inputStr.matcher(email);
        return matcher.matches();
    }


    /**
     * Reads the session user once when listeners are set up; later session changes are not shown
     * until the screen is opened again.
     */
    private void fillUserInfo() {
        UserModel user = UserSessionManager.getInstance().getUser();
        nicknameInput.setText(user.nickname);
        emailInput.setText(user.email);
        mobileText.setText(user.mobile);
    }

    //显示正在加载对话框
    private LoadingDialog showLoadingDialog() {
        // One dialog is created and reused; the user cannot cancel it, so it stays until a
        // response handler dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this)
                    .setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    private void saveProfile() {
        String email = emailInput.getText().toString();
        // An empty email skips the check; only a non-empty one must match isValidEmail.
        if (!TextUtils.isEmpty(email) && !isValidEmail(email)) {
            ToastHelper.getInstance().showToast("邮箱格式错误");
            return;
        }

        showLoadingDialog();
        VolleyHelper.post(tag,
                UserJsonModel.class,
                ApiRequestParams.getApiHost(),
                getApiClient().buildUserProfile(nicknameInput.getText().toString(), emailInput.getText().toString()),
                new ObjectResponseListener<UserJsonModel>() {
                    @Override
                    public void onError(UserJsonModel response) {
                        handleError(response);
                    }

                    @Override
                    public void onSuccess(UserJsonModel response) {
                        handleSuccess(response);
                    }

                    private void handleError(UserJsonModel response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                    private void handleSuccess(UserJsonModel response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // The server's returned user replaces the session copy, so other screens
                        // read the saved nickname and email.
                        UserSessionManager.getInstance().saveUser(response.data);
                        ToastHelper.getInstance().showToast("保存成功");
                        finish();
                    }
                }
        );
    }

    @Override
    public void initTitle() {
        setTitleText("个人信息");
    }

    //控件初始化等
    @Override
    protected void initViews() {
        super.initViews();
        container = findView(R.id.ll_userinfo);
        avatarView = findView(R.id.ll_userinfo_avatar);
        nicknameInput = findView(R.id.et_userinfo_nickname);
        emailInput = findView(R.id.et_userinfo_email);
        mobileText = findView(R.id.tv_userinfo_mobile);
        saveButton = findView(R.id.bt_userinfo);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        fillUserInfo();
        avatarView.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        RxBus.getInstance().toObservable(ChooseImageModel.class)
                .compose(this.<ChooseImageModel>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<ChooseImageModel>() {
                    @Override
                    public void call(ChooseImageModel model) {
                        if (model != null) {
                            // Type 1 starts the camera writing to a new file named by the current
                            // time in milliseconds plus ".jpg"; any other type opens the gallery
                            // picker limited to images.
                            if (model.type == 1) {
                                imageDir = StorageUtil.getStorageDir(UserInfoActivity.this, "/Anteater/image/topic");
                                imageName = System.currentTimeMillis() + ".jpg";
                                imageFile = new File(imageDir.getAbsolutePath(), imageName);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                UserInfoActivity.this.startActivityForResult(intent, requestCapture);
                            }
                            else {
                                Intent mediaPick = new Intent(Intent.ACTION_PICK, null);
                                mediaPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(mediaPick, requestPick);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker returns another result code, and nothing is uploaded.
        if (resultCode == RESULT_OK && requestCode == requestPick) {
            if (data != null) {
                // Gallery results carry a content URI that is encoded straight from the URI, while
                // captures are read from imageFile.
                avatarUri = CommonUtils.resolveImageUri(data);
                String avatarBase64 = FileUtils.encodeUriToBase64(this, avatarUri);
                uploadAvatar(avatarBase64);
            }
        }
        else if (resultCode == RESULT_OK && requestCode == requestCapture) {
            if (imageFile != null) {
                String avatarBase64 = FileUtils.encodeFileToBase64(imageFile);
                uploadAvatar(avatarBase64);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
    }

    /**
     * 界面按钮监听等等事件
     *
     * @param view
     */
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        int viewId = view.getId();
        if (viewId == avatarView.getId()) {
            // The popup is built on the first tap and reused afterwards.
            if (avatarPopup == null) {
                avatarPopup = new ChooseImagePopup(this);
            }
            avatarPopup.showAtLocation(container, Gravity.BOTTOM, 0, 0);
        }
        else if (viewId == saveButton.getId()) {
            saveProfile();
        }
    }
}
