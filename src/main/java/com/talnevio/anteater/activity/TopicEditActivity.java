/*
 * Lets the user write a topic with a title and body, insert uploaded images into the body as
 * "[img:url]" markers, and publish it under a category. The category id comes from the intent;
 * when it is 0, the title bar button reads "下一步" and a category popup picks one before publishing,
 * otherwise the button reads "发布" and publishes directly. For images, a ChooseImageModel event on
 * RxBus launches the camera or the gallery, onActivityResult base64-encodes the result,
 * uploadImage posts it, and insertImage loads the returned URL with Glide and puts the marker,
 * shown as an ImageSpan, at the cursor. One loadingDialog spans the upload and the image load.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.model.AddImageJsonModel;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.model.ChooseImageModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.CommonUtils;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.FileUtils;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.popupwindow.ChooseImagePopup;
import com.talnevio.anteater.view.popupwindow.TopicCategoryPopup;
import com.trello.rxlifecycle.ActivityEvent;
import com.util.StorageUtil;

import java.io.File;

import rx.functions.Action1;

/**
 * 发布帖子
 */
public class TopicEditActivity extends BaseTitleBarActivity {

    private LinearLayout rootLayout;
    private EditText titleEdit;
    private EditText contentEdit;
    private ImageView imageButton;
    private ImageView emojiButton;

    private ChooseImagePopup imagePopup;
    private TopicCategoryPopup categoryPopup;

    /**
     * From the "categoryid" extra; 0 means no category yet, which routes publishing through the
     * category popup.
     */
    private int categoryId;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private final int requestPick = 1;
    private final int requestCapture = 2;
    private Uri imageUri;
    private File imageDir;
    private String imageFileName;
    /**
     * Camera output target, set before the capture intent starts and read back in
     * onActivityResult.
     */
    private File imageFile;

    /**
     * Null until the first upload calls showLoading.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void initTitle() {

        setTitleText("发帖子");
        // Reads categoryId, so the label depends on initData having already run.
        if (categoryId == 0) {
            setRightText("下一步", this);
        } else {
            setRightText("发布", this);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        categoryId = getIntent().getIntExtra("categoryid", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();

        rootLayout = findView(R.id.ll_bbsedit);
        titleEdit = findView(R.id.et_bbsedit_title);
        contentEdit = findView(R.id.et_bbsedit_content);
        imageButton = findView(R.id.iv_bbsedit_image);
        emojiButton = findView(R.id.iv_bbsedit_emoji);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        imageButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);

        //选择图片弹窗点击监听
        RxBus.getInstance().toObservable(ChooseImageModel.class)
                .compose(this.<ChooseImageModel>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<ChooseImageModel>() {
                    @Override
                    public void call(ChooseImageModel model) {

                        if (model != null) {
                            // Type 1 opens the camera; any other type opens the gallery picker.
                            if (model.type == 1) {
                                imageDir = StorageUtil.getStorageDir(TopicEditActivity.this, "/Anteater/image/topic");
                                // Naming by the current time in milliseconds gives each capture
                                // its own file.
                                imageFileName = System.currentTimeMillis() + ".jpg";
                                imageFile = new File(imageDir.getAbsolutePath(), imageFileName);
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // With EXTRA_OUTPUT the camera writes the image to imageFile,
                                // which is why onActivityResult reads that file rather than the
                                // returned intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                                startActivityForResult(intent, requestCapture);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intent, requestPick);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbsedit);
        EventTracker.getInstance().trackEvent("钱社_发帖子icon");
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        if (v.getId() == imageButton.getId()) {
            // The popup is built on first use and reused afterwards.
            if (imagePopup == null) {
                imagePopup = new ChooseImagePopup(this);
            }
            imagePopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
        } else if (v.getId() == getRightTextView().getId()) {
            // Both title and content must be non-blank before anything is published.
            if (checkInput()) {
                if (categoryId == 0) {
                    if (categoryPopup == null) {
                        // The popup and its listener are created once; the listener's parameter
                        // shadows the field, so the picked id is published while the field stays
                        // 0.
                        categoryPopup = new TopicCategoryPopup(this, new TopicCategoryPopup.OnCategorySelectListener() {
                            @Override
                            public void onCategorySelected(final int categoryId) {
                                publish(categoryId);
                            }
                        });
                    }
                    categoryPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                } else {
                    publish(categoryId);
                }
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled pick or capture does nothing.
        if (resultCode == RESULT_OK && requestCode == requestPick) {
            if (data != null) {
                imageUri = CommonUtils.resolveImageUri(data);
                String base64Image = FileUtils.encodeUriToBase64(this, imageUri);
                uploadImage(base64Image);
            }
        } else if (resultCode == RESULT_OK && requestCode == requestCapture) {
            if (imageFile != null) {
                String base64Image = FileUtils.encodeFileToBase64(imageFile);
                uploadImage(base64Image);
            }
        }
    }


    private void publish(final int categoryId) {
        // Title and content are trimmed before sending.
        VolleyHelper.post(tag, BaseJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().addTopic(-1, categoryId, titleEdit.getText().toString().trim(), contentEdit.getText().toString().trim()), new ObjectResponseListener<BaseJsonModel>() {
            @Override
            public void onSuccess(BaseJsonModel object) {
                // The popup exists only on the category path; it is closed before the activity
                // finishes.
                if (categoryPopup != null) {
                    categoryPopup.dismiss();
                }
                ToastHelper.getInstance().showToast("发布成功");
                finish();
            }

            // On failure the screen stays open with the input intact.
            @Override
            public void onError(BaseJsonModel object) {
            }
        });
    }

    private void uploadImage(String base64Image) {
        // The dialog stays up until insertImage finishes or the upload fails.
        showLoading();

        VolleyHelper.post(tag, AddImageJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().addImage("jpg", base64Image), new ObjectResponseListener<AddImageJsonModel>() {
            @Override
            public void onSuccess(AddImageJsonModel object) {
                // The dialog is not dismissed here; insertImage closes it after Glide finishes.
                insertImage(object.data.url);
            }

            @Override
            public void onError(AddImageJsonModel object) {
                loadingDialog.dismiss();
            }
        }, 1000 * 60);
    }

    private void insertImage(final String url) {

        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                ImageSpan imageSpan = new ImageSpan(TopicEditActivity.this, resource);
                // The marker uses the same "[img:url]" form that the detail screen splits on; the
                // span covers all of it, so the bitmap is shown while the text itself is what gets
                // published.
                String temp = "[img:" + url + "]";
                SpannableString spanString = new SpannableString(temp);
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
                spanString.setSpan(imageSpan, 0, temp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                int index = contentEdit.getSelectionStart();
                Editable editable = contentEdit.getEditableText();
                // With no cursor, or the cursor at the end, the image is appended on a new line.
                if (index < 0 || index >= editable.length()) {
                    editable.append("\n");
                    editable.append(spanString);
                } else {
                    editable.insert(index, "\n");
                    // The selection moves past the inserted newline, so the marker lands after it;
                    // for example "ab|cd" becomes "ab", newline, marker, newline, "cd" once the
                    // line below runs.
                    editable.insert(contentEdit.getSelectionStart(), spanString);
                }
                editable.insert(contentEdit.getSelectionStart(), "\n");
                loadingDialog.dismiss();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // If the image fails to load, the dialog closes and no marker is inserted.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Created once, reused, and not cancelable, so only an explicit dismiss closes it.
     */
    private LoadingDialog showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this)
                    .setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    /**
     * Returns false and shows a toast when the trimmed title or content is empty.
     */
    private boolean checkInput() {
        boolean res = true;
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim()) ||
                TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            res = false;
            ToastHelper.getInstance().showToastResource(R.string.error_editnumber);
        }
        return res;
    }

}
