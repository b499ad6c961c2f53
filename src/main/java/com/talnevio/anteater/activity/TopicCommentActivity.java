/*
 * Lists the comments of one topic. topicId is read from the launching intent's "topicId" extra,
 * defaulting to 0. A single GET with topic type 0 fetches the list, and on success a new
 * CommentAdapter over model.data is set on the ListView. Errors are ignored, so the list stays
 * empty.
 */
package com.talnevio.anteater.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.CommentAdapter;
import com.talnevio.anteater.model.CommentJsonModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;

public class TopicCommentActivity extends BaseActivity {
    private ListView commentList;
    private int topicId;

    private void loadComments(int topicType, int topicId) {
        VolleyHelper.get(tag, CommentJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getCommentListParams(topicType, topicId), new ObjectResponseListener<CommentJsonModel>() {
            @Override
            public void onError(CommentJsonModel baseJsonModel) {
            }

            @Override
            public void onSuccess(CommentJsonModel model) {
                // A fresh adapter is built on each success, replacing any earlier list rather than
                // appending to it.
                CommentAdapter adapter = new CommentAdapter(TopicCommentActivity.this, model.data, R.layout.item_bbscomment);
                commentList.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        topicId = getIntent().getIntExtra("topicId", 0);
    }

    @Override
    protected void initViews() {
        super.initViews();

        commentList = findView(R.id.lv_bbscomment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bbscomment);

        // Topic type is fixed at 0 here; the topic ID comes from the field filled in initData.
        loadComments(0, topicId);
    }
}
