/*
 * Shows one forum topic with its author header, its body split into text and image rows, a like
 * counter and a paged comment list, and lets the user like the topic and post comments. initData
 * reads the topic id and category from the intent, initViews inflates a header and a footer for
 * the pull-to-refresh comment list, and initListeners wires the clicks and then starts the topic,
 * comment and, for category 101, banner requests. The Volley callbacks write the shared fields
 * liked, likeCount, commentCount and commentPage and refresh the views. One lazily built
 * LoadingDialog is shown before requests and dismissed by the topic, banner and submit callbacks.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.CommentAdapter;
import com.talnevio.anteater.adapter.TopicContentAdapter;
import com.talnevio.anteater.model.BaseModel;
import com.talnevio.anteater.model.CardActDetailObjJsonModel;
import com.talnevio.anteater.model.CommentJsonModel;
import com.talnevio.anteater.model.CommentModel;
import com.talnevio.anteater.model.TopicContentModel;
import com.talnevio.anteater.model.TopicJsonModel;
import com.talnevio.anteater.model.TopicLikeJsonModel;
import com.talnevio.anteater.model.TopicModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.util.image.CircleCropTransformation;
import com.talnevio.anteater.util.image.ImageLoader;
import com.talnevio.anteater.view.LoadingDialog;
import com.talnevio.anteater.view.MyListView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子Detail
 */
public class TopicDetailActivity extends BaseTitleBarActivity {

    private ImageView avatarView;            //用户头像
    private TextView nameView;                //用户名
    private TextView timeView;                //发布时间
    private TextView subjectView;            //帖子标题
    private TextView likeView;                //赞数
    private TextView commentView;            //评论数
    private MyListView contentListView;    //帖子内容ListView
    private PullToRefreshListView commentListView;    //评论ListView
    private LinearLayout commentLayout;    //评论输入布局
    private EditText commentEdit;            //评论输入框
    private TextView submitView;            //发送按钮

    /**
     * Inflated header row that holds the author, time, subject and body list; it scrolls with the
     * comments because it is added as a list header.
     */
    private View headerView;
    /**
     * Footer with the two banner images, attached to the list only for category 101.
     */
    private View footerView;
    private ImageView footBannerOne;        //广告条图片
    private ImageView footBannerTwo;        //跳转主页的图片
    /**
     * Stays null until loadBanner succeeds; until then a tap on the first banner does nothing.
     */
    private String bannerUrl;               //广告条的url

    private LoadingDialog progressDialog;
    /**
     * Taken from the "id" extra; 0 when the extra is missing, and that 0 is still sent in every
     * request.
     */
    private int topicId;
    private int category;                        //帖子分类
    /**
     * 1 when the user has liked the topic, otherwise 0; seeded from i_like and flipped only by the
     * server's reply in toggleLike.
     */
    private int liked;
    /**
     * Kept locally so each like or unlike adjusts it by one without refetching the topic.
     */
    private int likeCount;
    private int commentCount;
    /**
     * Zero-based page index read by loadComments when it builds the request; pull-up raises it,
     * and an empty or failed later page lowers it again.
     */
    private int commentPage;
    /**
     * Backing list shared with commentAdapter, so adding to it and notifying the adapter is
     * enough; it may hold a single null entry that stands for "no comments".
     */
    private ArrayList<CommentModel> comments;
    /**
     * Built on the first comment response, not in initData.
     */
    private CommentAdapter commentAdapter;

    /**
     * Request tag for comment loads, kept apart from the shared tag used by the topic, like and
     * submit requests.
     */
    private final String commentTag = "TAG_TOPICCOMMENT";
    private final String bannerTag = "TAG_TOPIC_BANNER";

    @Override
    public void initTitle() {
        setTitleText("帖子详情");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        comments = new ArrayList<>();
        topicId = getIntent().getIntExtra("id", 0);
        category = getIntent().getIntExtra("category", 0);
        System.out.println("TopicDetailActivity---category----------------->"+category);
    }

    @Override
    protected void initViews() {
        super.initViews();
        commentListView = findView(R.id.lv_bbsdetail_comment);
        // The list is passed as parent only so the layout parameters resolve; false keeps the
        // views detached until initListeners adds them as header and footer.
        headerView = LayoutInflater.from(this).inflate(R.layout.head_bbsdetail, commentListView, false);
        footerView = LayoutInflater.from(this).inflate(R.layout.foot_bbsdetail, commentListView, false);
        avatarView = headerView.findViewById(R.id.iv_bbsdetail_avatar);
        footBannerOne = footerView.findViewById(R.id.iv__topic_bbsdetail_footbanner1);
        footBannerTwo = footerView.findViewById(R.id.iv__topic_bbsdetail_footbanner2);
        nameView = headerView.findViewById(R.id.tv_bbsdetail_name);
        timeView = headerView.findViewById(R.id.tv_bbsdetail_time);
        subjectView = headerView.findViewById(R.id.tv_bbsdetail_subject);
        contentListView = headerView.findViewById(R.id.lv_bbsdetail);
        // These come from the activity layout rather than the header, so they are not part of the
        // scrolling list.
        likeView = findView(R.id.tv_bbsdetail_num_like);
        commentView = findView(R.id.tv_bbsdetail_num_comment);
        commentLayout = findView(R.id.ll_bbsdetail_comment);
        commentEdit = findView(R.id.et_bbsdetail_comment);
        submitView = findView(R.id.tv_bbsdetail_comment_submit);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The header is added before the adapter is set, which older ListView versions require for
        // addHeaderView.
        commentListView.getRefreshableView().addHeaderView(headerView);

        likeView.setOnClickListener(this);
        commentView.setOnClickListener(this);
        submitView.setOnClickListener(this);

        // Touching the list pulls focus away from commentEdit, which fires the focus listener
        // below and hides the input bar; returning false lets the list still scroll and take
        // clicks.
        commentListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                commentListView.setFocusable(true);
                commentListView.setFocusableInTouchMode(true);
                commentListView.requestFocus();
                return false;
            }
        });
        commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    commentLayout.setVisibility(View.GONE);
                }
            }
        });

        // commentAdapter has not been built yet at this point; loadComments sets the real adapter
        // once the first page returns.
        commentListView.setAdapter(commentAdapter);
        // loadComments later switches this to DISABLED when a page comes back empty and back to
        // PULL_FROM_END when a page holds 20 comments.
        commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 0 makes loadComments clear the current list before adding the
                // new page.
                commentPage = 0;
                loadComments();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; loadComments steps it back if that page
                // is empty or fails.
                commentPage++;
                loadComments();
            }
        });

        /**
         * 帖子详情广告条跳转网页
         */
        footBannerOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), WebUrlActivity.class);
                if (bannerUrl != null) {
                    intent.putExtra("weburl_url", bannerUrl);
                    // Only starts the activity when something resolves the intent, so a missing
                    // target does not throw.
                    if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });

        /**
         * 帖子详情 跳转到主页第二个标签
         */
        footBannerTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MainActivity.class);
                intent.putExtra("ACTION_MAIN_TAB", 1);
                // CLEAR_TOP brings an existing MainActivity in this task to the front and finishes
                // the activities above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        // The dialog goes up first, then the requests run in parallel; their callbacks can arrive
        // in any order.
        showLoading();
        loadTopic();
        loadComments();

        /**
         * 101分类的帖子   加载广告条图片和主页入口图片
         */
        if (category==101){
            commentListView.getRefreshableView().addFooterView(footerView);
            loadBanner();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbsdetail);
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        if (v.getId() == likeView.getId()) {
            // The local liked flag picks the action, but the counter and colour change only when
            // the server answers.
            toggleLike(topicId, liked == 0 ? "add" : "del");
        } else if (v.getId() == commentView.getId()) {
            // Shows the input bar and focuses the field; the list's touch listener later takes the
            // focus back, which hides the bar again.
            commentLayout.setVisibility(View.VISIBLE);
            commentEdit.setFocusable(true);
            commentEdit.setFocusableInTouchMode(true);
            commentEdit.requestFocus();
        } else if (v.getId() == submitView.getId()) {
            submitComment();
        }
    }

    /**
     * 点赞
     *
     * @param topicId    帖子id
     * @param action     add：点赞  del：取消点赞
     */
    private void toggleLike(int topicId, final String action) {
        VolleyHelper.post(tag, TopicLikeJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().likeTopic(topicId, action), new ObjectResponseListener<TopicLikeJsonModel>() {
            @Override
            public void onSuccess(TopicLikeJsonModel object) {
                // Uses the action echoed in the response rather than the argument; for example
                // likeCount 5 with "add" becomes 6 and turns blue, and "del" brings it back to 5
                // in grey.
                if (object.data.action.equals("add")) {
                    liked = 1;
                    likeCount++;
                    likeView.setTextColor(ContextCompat.getColor(TopicDetailActivity.this, R.color.blue_1));
                    likeView.setText("点赞  " + likeCount);
                } else {
                    liked = 0;
                    likeCount--;
                    likeView.setTextColor(ContextCompat.getColor(TopicDetailActivity.this, R.color.grey_1));
                    likeView.setText("点赞  " + likeCount);
                }
            }

            // On failure liked, likeCount and the view stay unchanged.
            @Override
            public void onError(TopicLikeJsonModel object) {

            }
        });
    }

    private void bindTopic(TopicModel model) {
        // Without an author, the avatar and name keep their layout defaults.
        if (model.author != null) {
            ImageLoader.loadWithTransformation(this, model.author.avatar + "@60h_60w_60Q", avatarView, new CircleCropTransformation(this), R.mipmap.ic_default_head);
            nameView.setText(model.author.nickname);
        }
        timeView.setText(model.time_create);
        subjectView.setText(model.subject);
        // Both counts are copied into fields so later likes and comment submits can adjust them by
        // one locally.
        likeCount = model.num_like;
        commentCount = model.num_comment;
        likeView.setText("点赞  " + model.num_like);
        commentView.setText("留言  " + model.num_comment);
        liked = model.i_like;
        if (liked == 1) {
            likeView.setTextColor(ContextCompat.getColor(this, R.color.blue_1));
        } else {
            likeView.setTextColor(ContextCompat.getColor(this, R.color.grey_1));
        }

        // The body is split into rows by parseContent, and the adapter receives one layout for
        // text rows and one for image rows.
        TopicContentAdapter topicContentAdapter = new TopicContentAdapter(this, parseContent(model.content), R.layout.item_bbsdetail_text, R.layout.item_bbsdetail_image);
        contentListView.setAdapter(topicContentAdapter);
    }

    /**
     * Splits the body on "[img:url]" markers into ordered rows, type 0 for text and type 1 for an
     * image URL. For "a[img:x]b[img:y]c" the loop yields text a, image x, text b, image y, and the
     * trailing match adds text c. For "[img:x]" alone the blank leading text is skipped, giving
     * image x followed by an empty text row.
     */
    private ArrayList<TopicContentModel> parseContent(String html) {

        // The lazy [\s\S]*? captures the text before each marker across newlines, which '.' would
        // not; the URL group itself cannot span a line break.
        Pattern img = Pattern.compile("([\\s\\S]*?)\\[img:(.*?)\\]");
        // The trailing text starts after the ']' that closes the last marker.
        Pattern last = Pattern.compile("[\\s\\S]*\\[img:.*?\\]([\\s\\S]*)");
        Matcher imgMatcher = img.matcher(html);
        Matcher lastMatcher = last.matcher(html);
        ArrayList<TopicContentModel> models = new ArrayList<>();
        boolean hasImg = false;

        // Each find resumes after the previous match, so every marker is consumed once, in order.
        while (imgMatcher.find()) {
            hasImg = true;

            String text = imgMatcher.group(1);
            String url = imgMatcher.group(2);

            // Whitespace-only text between markers gets no row, but the trailing text after the
            // last marker is added even when it is blank.
            if (!text.trim().equals("")) {
                TopicContentModel model = new TopicContentModel();
                model.type = 0;
                model.content = text;
                models.add(model);
            }
            TopicContentModel model = new TopicContentModel();
            model.type = 1;
            model.url = url.trim();
            models.add(model);
        }

        if (hasImg) {

            if (lastMatcher.find()) {
                TopicContentModel model = new TopicContentModel();
                model.type = 0;
                model.content = lastMatcher.group(1);
                models.add(model);
            }
        } else {

            // Without any marker the whole string, untrimmed, becomes a single text row.
            TopicContentModel model = new TopicContentModel();
            model.type = 0;
            model.content = html;
            models.add(model);
        }

        return models;
    }

    /**
     * Fetches the footer banner; on success it stores the link for the first image and loads both
     * images.
     */
    private void loadBanner() {
        addTag(bannerTag);
        VolleyHelper.get(bannerTag, CardActDetailObjJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().buildActBanner(), new ObjectResponseListener<CardActDetailObjJsonModel>() {
            @Override
            public void onSuccess(CardActDetailObjJsonModel object) {
                // Like loadTopic, this dismisses the shared dialog, so whichever of the two
                // answers first closes it.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                bannerUrl = object.data.banner.url;
                ImageLoader.loadWithContext(getApplicationContext(), object.data.banner.pic, footBannerOne);
                ImageLoader.loadWithContext(getApplicationContext(), object.data.home_pic, footBannerTwo);
            }

            @Override
            public void onError(CardActDetailObjJsonModel object) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the dialog once and reuses it; it cannot be cancelled by back or by an outside touch,
     * so it closes only through dismiss.
     */
    private LoadingDialog showLoading() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this)
                    .setContent(getString(R.string.common_pls_wait));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        return progressDialog;
    }

    private void loadTopic() {
        VolleyHelper.get(tag, TopicJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getTopicDetail(topicId), new ObjectResponseListener<TopicJsonModel>() {
            @Override
            public void onSuccess(TopicJsonModel object) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                bindTopic(object.data);
            }

            @Override
            public void onError(TopicJsonModel object) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void loadComments() {
        addTag(commentTag);
        // commentPage is read here, when the request is built, so callers must set it before
        // calling.
        VolleyHelper.get(commentTag, CommentJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getTopicComments(commentPage, topicId), new ObjectResponseListener<CommentJsonModel>() {
            @Override
            public void onSuccess(CommentJsonModel object) {
                // Stops the pull spinner in both the success and the error path.
                if (commentListView.isRefreshing()) {
                    commentListView.onRefreshComplete();
                }

                // An empty or missing first page appends a null entry and rebuilds the adapter with
                // the extra empty-item layout; an empty later page adds nothing and ends paging, and
                // the page count goes back to the last page listed.
                boolean empty = object.data == null || object.data.size() <= 0;
                if (empty && commentPage > 0) {
                    commentPage--;
                    commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else if (empty && commentPage == 0) {
                    // The null entry becomes a placeholder row, and this adapter constructor also
                    // takes the empty-item layout used to draw it.
                    comments.add(null);
                    commentAdapter = new CommentAdapter(TopicDetailActivity.this, comments, R.layout.item_bbscomment, R.layout.item_bbscomment_empty);
                    commentListView.setAdapter(commentAdapter);
                    commentListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    // A first page replaces whatever is listed, including a null placeholder or
                    // the old comments after a new submit.
                    if (commentPage == 0 && comments.size() > 0) {
                        comments.clear();
                    }
                    comments.addAll(object.data);
                    // An existing adapter shares the comments list, so a notify is enough to show
                    // the added rows.
                    if (commentAdapter == null) {
                        commentAdapter = new CommentAdapter(TopicDetailActivity.this, comments, R.layout.item_bbscomment);
                        commentListView.setAdapter(commentAdapter);
                    } else {
                        commentAdapter.notifyDataSetChanged();
                    }
                    // A full page of 20 turns pull-up back on in case more follow; a shorter page,
                    // for example 7, leaves the mode as it was.
                    if (object.data.size() == 20) {
                        commentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }
                }
            }

            @Override
            public void onError(CommentJsonModel object) {
                if (commentListView.isRefreshing()) {
                    commentListView.onRefreshComplete();
                }
                // The failed page is asked for again on the next pull-up.
                if (commentPage > 0) {
                    commentPage--;
                }
            }
        });
    }

    private void submitComment() {
        showLoading();
        // The comment text is trimmed before it is sent.
        VolleyHelper.post(tag, BaseModel.class, ApiRequestParams.getApiHost(), getApiClient().addComment(topicId, 0, commentEdit.getText().toString().trim()), new ObjectResponseListener<BaseModel>() {
            @Override
            public void onSuccess(BaseModel object) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Bump the count locally instead of refetching the topic, then reload the comments
                // from the first page.
                commentCount++;
                commentPage = 0;
                commentView.setText("留言  " + commentCount);
                commentEdit.setText("");
                commentLayout.setVisibility(View.GONE);
                loadComments();
                ToastHelper.getInstance().showToast("评论成功");
            }

            @Override
            public void onError(BaseModel object) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

}
