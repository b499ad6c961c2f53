/*
 * Shows one category's topics in a pull-to-refresh list, paged by a counter that pull-down resets
 * to 0 and pull-up advances. loadTopics fetches the current page and either replaces or appends to
 * the shared topics list behind a lazily built TopicAdapter. onResume reloads page 0 each time the
 * screen comes back, and the prompt view covers the list until the first page arrives, showing
 * loading, empty or retry. Votes arrive as TopicVoteDataModel events on RxBus and go to
 * submitVote, whose success bumps the chosen option's count in place instead of reloading.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rxbus.RxBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.TopicAdapter;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.model.TopicListJsonModel;
import com.talnevio.anteater.model.TopicModel;
import com.talnevio.anteater.model.TopicVoteDataModel;
import com.talnevio.anteater.model.TopicVoteModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.PromptView;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.TreeMap;

import rx.functions.Action1;

public class TopicListActivity extends BaseTitleBarActivity {

    private PullToRefreshListView refreshList;
    private PromptView promptView;

    /**
     * Backing list handed to the adapter; it is created in initListeners and changed in place, so
     * the adapter sees changes after notifyDataSetChanged.
     */
    private ArrayList<TopicModel> topics;
    private TopicAdapter adapter;

    /**
     * Category id from the intent; 0 selects the user's own topic list instead of a category
     * listing.
     */
    private int category;
    /**
     * Zero-based index of the last requested page; loadTopics reads it and its error path steps it
     * back.
     */
    private int page;

    /**
     * Sends one vote and mirrors it locally: voteofItem.position must still index the same entry
     * in topics when the response returns, since the success path reads topics by that position. A
     * failed vote changes nothing.
     */
    private void submitVote(final TopicVoteDataModel voteofItem) {
        VolleyHelper.get(tag,
                BaseJsonModel.class,
                ApiRequestParams.getApiHost(),
                getApiClient().buildVoteTopic(voteofItem.id, voteofItem.data),
                new ObjectResponseListener<BaseJsonModel>() {
                    @Override
                    public void onError(BaseJsonModel response) {
                        handleError(response);
                    }

                    @Override
                    public void onSuccess(BaseJsonModel response) {
                        handleSuccess(response);
                    }

                    private void handleError(BaseJsonModel response) {
                    }

                    private void handleSuccess(BaseJsonModel response) {
                        TopicModel topicModel = topics.get(voteofItem.position);
                        // Every option whose key equals the submitted data gets one added, e.g.
                        // counts {a:3, b:5} after voting "b" become {a:3, b:6}.
                        for (TopicVoteModel vote : topicModel.vote_data) {
                            if (vote.key.equals(voteofItem.data)) {
                                vote.count += 1;
                            }
                        }
                        // Marks the topic as voted by the current user so the adapter can render
                        // it that way.
                        topicModel.i_vote = 1;
                        adapter.notifyDataSetChanged();
                    }
                }
        );
    }

    /**
     * Picks the request by category and fetches the page held in page; the response handlers
     * decide whether to replace or append, so callers only set page first.
     */
    private void loadTopics() {
        TreeMap<String, String> params;
        if (category == 0) {
            params = getApiClient().buildMyTopicList(page);
        }
        else {
            params = getApiClient().buildTopicList(page, category, 0);
        }
        VolleyHelper.get(tag,
                TopicListJsonModel.class,
                ApiRequestParams.getApiHost(),
                params,
                new ObjectResponseListener<TopicListJsonModel>() {
                    @Override
                    public void onError(TopicListJsonModel response) {
                        handleError(response);
                    }

                    @Override
                    public void onSuccess(TopicListJsonModel response) {
                        handleSuccess(response);
                    }

                    private void handleError(TopicListJsonModel response) {
                        // Ends the pull animation whether the load came from a pull or from
                        // onResume or the prompt.
                        if (refreshList.isRefreshing()) {
                            refreshList.onRefreshComplete();
                        }
                        // The failed page is asked for again on the next pull-up.
                        if (page > 0) {
                            page--;
                        }
                        // A null adapter means no page has ever loaded, so the list is covered by
                        // a retry prompt whose click resets page to 0 and reloads.
                        if (adapter == null) {
                            promptView.showError(true);
                            promptView.setErrorText("再次刷新");
                        }
                    }

                    private void handleSuccess(TopicListJsonModel response) {
                        if (refreshList.isRefreshing()) {
                            refreshList.onRefreshComplete();
                        }
                        // An empty first page means nothing at all to show, so the empty prompt is
                        // used and the list is left as it was.
                        if (page == 0 && (response.data == null || response.data.size() == 0)) {
                            promptView.showDefaultEmpty();
                        }
                        else {
                            if (response.data != null && response.data.size() > 0) {
                                // Page 0 is a full refresh: old rows are dropped before the new
                                // ones, so a pull-down replaces rather than duplicates.
                                if (page == 0 && topics.size() > 0) {
                                    topics.clear();
                                }
                                topics.addAll(response.data);
                                // The first successful load builds the adapter with type 2 and
                                // four row layouts and hides the prompt; later loads only notify.
                                if (adapter == null) {
                                    promptView.hideAll();
                                    adapter = new TopicAdapter(TopicListActivity.this,
                                            2,
                                            topics,
                                            R.layout.item_bbslist,
                                            R.layout.item_bbslist_image,
                                            R.layout.item_bbslist_banner,
                                            R.layout.item_bbslist_vote);
                                    refreshList.setAdapter(adapter);
                                }
                                else {
                                    adapter.notifyDataSetChanged();
                                }
                                // A full page of 20 suggests more pages, so pull-up is enabled.
                                // Trace: page 0 returns 20, mode becomes BOTH; page 1 returns 7,
                                // rows are appended and mode stays BOTH; page 2 returns 0, the
                                // else branch drops to pull-down only.
                                if (response.data.size() == 20) {
                                    refreshList.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            }
                            else {
                                // A later page with no rows ends paging; page keeps that empty
                                // page's index until the next pull-down resets it.
                                refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        }
                    }
                }
        );

    }

    @Override
    public void initTitle() {
        String titleStr = getIntent().getStringExtra("TOPIC_CATEGORY_NAME");
        setTitleText(titleStr);
        // The right edit icon is set for every title except the one compared here, so that listing
        // gets no way to open TopicEditActivity.
        if (!titleStr.equals("我的钱社"))
            setRightImage(R.mipmap.ic_topic_edit, this);
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        category = getIntent().getIntExtra("TOPIC_CATEGORY", 0);
    }

    @Override
    public void onListItemClicked(AdapterView<?> parent, View view, int position, long id) {
        super.onListItemClicked(parent, view, position, id);
        // Click positions from the inner ListView count header rows, so the header count is
        // subtracted to get the adapter index; rows of type 2 do not open a detail page.
        if (adapter != null && adapter.getItem(position - refreshList.getRefreshableView().getHeaderViewsCount()).type != 2) {
            Intent intent = new Intent();
            intent.setClass(this, TopicDetailActivity.class);
            intent.putExtra("id", adapter.getItem(position - refreshList.getRefreshableView().getHeaderViewsCount()).id);
            startActivity(intent);
        }
    }

    //控件初始化等
    @Override
    protected void initViews() {
        super.initViews();
        promptView = findView(R.id.prompt);
        refreshList = findView(R.id.lv_bbslist);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The loading prompt stays until loadTopics hides it on the first non-empty page.
        promptView.showLoading();
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onPromptClick(View view) {
                page = 0;
                loadTopics();
            }
        });

        // Created before any load can run, since both response handlers and submitVote read it.
        topics = new ArrayList<TopicModel>();
        refreshList.setOnItemClickListener(this);
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        // The second call wins, so the list starts with pull-down only; pull-up is switched on by
        // the first full page.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                page = 0;
                loadTopics();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Advances before loading; if that page fails, the error handler steps page back
                // so the next pull-up asks for it again.
                page += 1;
                loadTopics();
            }
        });

        // Votes posted on the bus are handled here only when isTopicFragment is false; the
        // subscription ends at DESTROY so no vote reaches a finished activity.
        RxBus.getInstance().toObservable(TopicVoteDataModel.class)
                .compose(this.<TopicVoteDataModel>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<TopicVoteDataModel>() {
                    @Override
                    public void call(TopicVoteDataModel topicVoteDataModel) {
                        if (topicVoteDataModel != null && !topicVoteDataModel.isTopicFragment) {
                            submitVote(topicVoteDataModel);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbslist);

    }

    /**
     * 生命周期onResume
     * 界面可见时加载的数据
     * 比如 listData 的加载
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen restarts from page 0, so edits and votes made elsewhere show
        // up, with rows replaced rather than appended.
        page = 0;
        loadTopics();
    }

    /**
     * 界面按钮监听等等事件
     *
     * @param view
     */
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        if (view.getId() == getRightImageView().getId()) {
            Intent intent = new Intent();
            intent.setClass(this, TopicEditActivity.class);
            intent.putExtra("categoryid", category);
            startActivity(intent);
        }
    }
}
