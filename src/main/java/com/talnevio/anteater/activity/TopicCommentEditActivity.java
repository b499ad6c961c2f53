/*
 * Lets the user write a comment on the topic whose ID arrives in the "topicId" intent extra,
 * defaulting to 0. Pressing the submit button posts the trimmed text through the API client, with
 * 0 as the second argument. On success a toast is shown and the screen stays open with its text.
 * Errors produce no feedback. No loading dialog is shown, and each press sends its own request.
 */
package com.talnevio.anteater.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talnevio.anteater.R;
import com.talnevio.anteater.model.BaseModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;

public class TopicCommentEditActivity extends BaseActivity {
    private EditText commentEdit;

    private Button submitButton;

    private int topicId;

    private void submitComment(int topicId) {
        // The text is trimmed before sending, so leading and trailing whitespace never reaches the
        // server.
        VolleyHelper.post(tag, BaseModel.class, ApiRequestParams.getApiHost(), getApiClient().addComment(topicId, 0, commentEdit.getText().toString().trim()), new ObjectResponseListener<BaseModel>() {
            @Override
            public void onError(BaseModel baseModel) {
            }

            @Override
            public void onSuccess(BaseModel baseModel) {
                ToastHelper.getInstance().showToast("评论成功");
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Read once in initData and passed to submitComment on every click.
        topicId = getIntent().getIntExtra("topicId", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();

        commentEdit = findView(R.id.et_editcomment);
        submitButton = findView(R.id.bt_editcomment);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bbscommentedit);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        // The click is matched by comparing view IDs; other views routed here are ignored.
        if (v.getId() == submitButton.getId()) {
            submitComment(topicId);
        }
    }
}
