/*
 * Shows a paged, pull-to-refresh list of forum topics split over six category tabs, and lets the
 * user open a topic, vote, write a new topic or search. A tab click in selectCategory restyles the
 * tabs, stores category and sortMode and resets page to 0. loadTopics then fetches that page and
 * either replaces or appends to the shared topics list that the TopicAdapter reads. Pull-down
 * resets page to 0, pull-up increments it, and onError steps it back. Votes arrive over RxBus, and
 * voteTopic applies them to topics in memory once the server accepts them.
 */
package com.talnevio.anteater.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rxbus.RxBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.TopicAdapter;
import com.talnevio.anteater.activity.TopicDetailActivity;
import com.talnevio.anteater.activity.TopicEditActivity;
import com.talnevio.anteater.activity.TopicSearchActivity;
import com.talnevio.anteater.fragment.base.BaseMainMenuFragment;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.model.TopicListJsonModel;
import com.talnevio.anteater.model.TopicModel;
import com.talnevio.anteater.model.TopicVoteDataModel;
import com.talnevio.anteater.model.TopicVoteModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.PromptView;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;

import rx.functions.Action1;

@SuppressWarnings("ConstantConditions")
public class TopicFragment extends BaseMainMenuFragment {
    /**
     * Vote requests use their own tag rather than the tag that loadTopics cancels before each list
     * fetch.
     */
    private final String voteTag = "TAG_VOTE";

    /**
     * One list shared with TopicAdapter: it is cleared and refilled in place and only assigned in
     * initData, so the adapter keeps reading the same object.
     */
    private ArrayList<TopicModel> topics;
    /**
     * Tab labels, read at indexes 0 to 5 in initListener.
     */
    private String[] categoryNames;
    /**
     * Category ids for tabs 2 to 6, read at indexes 0 to 4; tab 1 uses category 0 instead.
     */
    private int[] categoryIds;
    private TopicAdapter topicAdapter;
    private PromptView promptView;

    private LinearLayout categoryLayout1;
    private LinearLayout categoryLayout2;
    private LinearLayout categoryLayout3;
    private LinearLayout categoryLayout4;
    private LinearLayout categoryLayout5;
    private LinearLayout categoryLayout6;

    private TextView categoryText1;
    private TextView categoryText2;
    private TextView categoryText3;
    private TextView categoryText4;
    private TextView categoryText5;
    private TextView categoryText6;
    private PullToRefreshListView topicListView;

    /**
     * Set by selectCategory to 1 for tab 1 and 0 for the other tabs, and sent with each list
     * request.
     */
    private int sortMode = 1;
    /**
     * Zero-based page index; 0 makes onSuccess clear the old rows before adding new ones.
     */
    private int page;
    private int category;
    /**
     * Starts at 1 because the first load in initListener uses the same defaults as tab 1: category
     * 0, sortMode 1 and page 0.
     */
    private int selectedTab = 1;

    private static TopicFragment instance;

    /**
     * Lazily built shared fragment; onDestroyView clears it, so the next call after that builds a
     * new one.
     */
    public static TopicFragment getInstance() {
        if (instance == null) {
            instance = new TopicFragment();
        }
        return instance;
    }

    /**
     * Clicking the tab already shown does nothing, so no request is repeated. Otherwise the old
     * tab's text goes back to size 16 in black_1, the new one grows to 17 in blue_0, and a
     * tracking event named for the tab is sent. The list then restarts at page 0 behind the
     * loading prompt; for example, tab 3 arrives here as (categoryIds[1], 0, 3).
     */
    private void selectCategory(int selectCategory, int sortMode, int tab) {
        if (tab == selectedTab) {
            return;
        }
        int selectedColor = ContextCompat.getColor(getActivity(), R.color.blue_0);
        int normalColor = ContextCompat.getColor(getActivity(), R.color.black_1);
        if (selectedTab != -1) {
            switch (selectedTab) {
                case 1:
                    categoryText1.setTextColor(normalColor);
                    categoryText1.setTextSize(16);
                    break;
                case 2:
                    categoryText2.setTextColor(normalColor);
                    categoryText2.setTextSize(16);
                    break;
                case 3:
                    categoryText3.setTextColor(normalColor);
                    categoryText3.setTextSize(16);
                    break;
                case 4:
                    categoryText4.setTextColor(normalColor);
                    categoryText4.setTextSize(16);
                    break;
                case 5:
                    categoryText5.setTextColor(normalColor);
                    categoryText5.setTextSize(16);
                    break;
                case 6:
                    categoryText6.setTextColor(normalColor);
                    categoryText6.setTextSize(16);
                    break;
            }
        }
        String eventName = "";
        switch (tab) {
            case 1:
                eventName = "钱社_热门";
                categoryText1.setTextColor(selectedColor);
                categoryText1.setTextSize(17);
                break;
            case 2:
                eventName = "钱社_值得贷";
                categoryText2.setTextColor(selectedColor);
                categoryText2.setTextSize(17);
                break;
            case 3:
                eventName = "钱社_薅羊毛";
                categoryText3.setTextColor(selectedColor);
                categoryText3.setTextSize(17);
                break;
            case 4:
                eventName = "钱社_信用卡";
                categoryText4.setTextColor(selectedColor);
                categoryText4.setTextSize(17);
                break;
            case 5:
                eventName = "钱社_活动区";
                categoryText5.setTextColor(selectedColor);
                categoryText5.setTextSize(17);
                break;
            case 6:
                eventName = "钱社_意见反馈";
                categoryText6.setTextColor(selectedColor);
                categoryText6.setTextSize(17);
                break;
        }
        EventTracker.getInstance().trackEvent(eventName);
        // These fields are set before loadTopics because it reads category, sortMode and page to
        // build the request.
        selectedTab = tab;
        this.category = selectCategory;
        this.sortMode = sortMode;
        page = 0;
        promptView.showLoading();
        loadTopics();
    }

    private void loadTopics() {
        // Cancelling the pending list request keeps a late answer for an older tab or page from
        // landing after this one.
        VolleyHelper.cancelRequests(tag);
        VolleyHelper.get(tag, TopicListJsonModel.class, ApiRequestParams.getApiHost(),
                getHelper().buildTopicList(page, category, sortMode),
                new ObjectResponseListener<TopicListJsonModel>() {
                    @Override
                    public void onSuccess(TopicListJsonModel result) {
                        // Ends the refresh animation, whether a pull-down or a pull-up started the
                        // load.
                        if (topicListView.isRefreshing()) {
                            topicListView.onRefreshComplete();
                        }
                        // An empty first page shows the empty prompt and returns without touching
                        // topics; an empty later page falls through to the last branch.
                        if (page == 0 && (result.data == null || result.data.size() == 0)) {
                            promptView.showEmptyWithIcon("暂无帖子~", R.mipmap.ic_empty_topic);
                            return;
                        } else if (result.data != null && result.data.size() > 0) {
                            promptView.hideAll();
                            if (page == 0 && topics.size() > 0) {
                                //下拉刷新、切换分类或重新加载时，先清空旧数据
                                topics.clear();
                            }
                            topics.addAll(result.data);
                            // The adapter is built on the first non-empty result with four item
                            // layouts; later results only notify it.
                            if (topicAdapter == null) {
                                topicAdapter = new TopicAdapter(getActivity(), 1, topics, R.layout.item_bbslist, R.layout.item_bbslist_image, R.layout.item_bbslist_banner, R.layout.item_bbslist_vote);
                                topicListView.setAdapter(topicAdapter);
                            } else {
                                topicAdapter.notifyDataSetChanged();
                            }
                            // A full page of 20 turns pull-up on so the next page can be
                            // requested; a shorter page leaves the mode as it was.
                            if (result.data.size() == 20) {
                                topicListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        } else {
                            // Reached only for an empty page after the first, and turns pull-up
                            // off.
                            topicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                    @Override
                    public void onError(TopicListJsonModel result) {
                        if (topicListView.isRefreshing()) {
                            topicListView.onRefreshComplete();
                        }
                        // The failed page is asked for again on the next pull-up.
                        if (page > 0) {
                            page--;
                        }
                        // The retry prompt shows only if no list has loaded yet; once the adapter
                        // exists, the old rows stay visible.
                        if (topicAdapter == null) {
                            promptView.showError(true);
                            promptView.setErrorText("再次刷新");
                        }
                    }
                });
    }

    /**
     * On success, every option whose key equals voteData.data gains one vote and i_vote is set to
     * 1, all in memory and without a reload. A list that was refreshed or switched meanwhile no
     * longer holds the voted topic at voteData.position and is left alone.
     */
    private void voteTopic(final TopicVoteDataModel voteData) {
        addRequestTag(voteTag);
        VolleyHelper.get(voteTag, BaseJsonModel.class, ApiRequestParams.getApiHost(),
                getHelper().buildVoteTopic(voteData.id, voteData.data), new ObjectResponseListener<BaseJsonModel>() {
                    @Override
                    public void onSuccess(BaseJsonModel result) {
                        if (voteData.position >= topics.size() || topics.get(voteData.position).id != voteData.id) {
                            return;
                        }
                        TopicModel topic = topics.get(voteData.position);
                        for (TopicVoteModel voteModel : topic.vote_data) {
                            if (voteModel.key.equals(voteData.data)) {
                                voteModel.count++;
                            }
                        }
                        topic.i_vote = 1;
                        topicAdapter.notifyDataSetChanged();
                    }

                    // A failed vote leaves counts and i_vote untouched, so the list keeps its
                    // pre-vote state.
                    @Override
                    public void onError(BaseJsonModel result) {

                    }
                });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initListener reads six names and five ids from these arrays, so the resources must hold
        // at least that many.
        categoryNames = getResources().getStringArray(R.array.topic_category);
        categoryIds = getResources().getIntArray(R.array.topic_category_id);
        // loadTopics callbacks add to this list, so it must exist before any list request answers.
        topics = new ArrayList<>();
    }

    @Override
    protected void initView() {
        // initListener uses all of these views, so they must be set before it runs.
        promptView = findFragmentView(R.id.prompt);
        categoryLayout1 = findFragmentView(R.id.ll_topic_1);
        categoryLayout2 = findFragmentView(R.id.ll_topic_2);
        categoryLayout3 = findFragmentView(R.id.ll_topic_3);
        categoryLayout4 = findFragmentView(R.id.ll_topic_4);
        categoryLayout5 = findFragmentView(R.id.ll_topic_5);
        categoryLayout6 = findFragmentView(R.id.ll_topic_6);


        categoryText1 = findFragmentView(R.id.tv_topic_1);
        categoryText2 = findFragmentView(R.id.tv_topic_2);
        categoryText3 = findFragmentView(R.id.tv_topic_3);
        categoryText4 = findFragmentView(R.id.tv_topic_4);
        categoryText5 = findFragmentView(R.id.tv_topic_5);
        categoryText6 = findFragmentView(R.id.tv_topic_6);

        topicListView = findFragmentView(R.id.lv_topic);
    }

    @Override
    protected void initListener() {
        // The loading prompt covers the list until the first loadTopics at the end of this method
        // answers; a prompt click reloads from page 0.
        promptView.showLoading();
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onPromptClick(View view) {
                page = 0;
                loadTopics();
            }
        });

        categoryText1.setText(categoryNames[0]);
        categoryText2.setText(categoryNames[1]);
        categoryText3.setText(categoryNames[2]);
        categoryText4.setText(categoryNames[3]);
        categoryText5.setText(categoryNames[4]);
        categoryText6.setText(categoryNames[5]);

        // One listener serves all six tabs and picks the tab by view id: tab 1 uses category 0
        // with sortMode 1, and tabs 2 to 6 use categoryIds[0] to [4] with sortMode 0.
        View.OnClickListener categoryListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == categoryLayout1.getId()) {
                    selectCategory(0, 1, 1);
                } else if (viewId == categoryLayout2.getId()) {
                    selectCategory(categoryIds[0], 0, 2);
                } else if (viewId == categoryLayout3.getId()) {
                    selectCategory(categoryIds[1], 0, 3);
                } else if (viewId == categoryLayout4.getId()) {
                    selectCategory(categoryIds[2], 0, 4);
                } else if (viewId == categoryLayout5.getId()) {
                    selectCategory(categoryIds[3], 0, 5);
                } else if (viewId == categoryLayout6.getId()) {
                    selectCategory(categoryIds[4], 0, 6);
                }
            }
        };
        categoryLayout1.setOnClickListener(categoryListener);
        categoryLayout2.setOnClickListener(categoryListener);
        categoryLayout3.setOnClickListener(categoryListener);
        categoryLayout4.setOnClickListener(categoryListener);
        categoryLayout5.setOnClickListener(categoryListener);
        categoryLayout6.setOnClickListener(categoryListener);

        topicListView.setOnItemClickListener(this);
        topicListView.setMode(PullToRefreshBase.Mode.BOTH);
        topicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A pull-down resets to page 0 so onSuccess replaces the rows; a pull-up advances the
        // page, and onError undoes that step if the load fails.
        topicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 0;
                loadTopics();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                loadTopics();
            }
        });
        // Vote events arrive over the bus. Only those with isTopicFragment set, for this list's topic
        // at that position while this tab shows, are handled here; the subscription ends at DESTROY.
        RxBus.getInstance().toObservable(TopicVoteDataModel.class)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<TopicVoteDataModel>() {
                    @Override
                    public void call(TopicVoteDataModel voteDataModel) {
                        // The same position and id test runs again in voteTopic's onSuccess, since
                        // the list can change while the vote request is pending.
                        if (voteDataModel != null && voteDataModel.isTopicFragment && !isHidden()
                                && voteDataModel.position < topics.size() && topics.get(voteDataModel.position).id == voteDataModel.id) {
                            voteTopic(voteDataModel);
                        }
                    }
                });
        // The first load uses the field defaults, which match tab 1.
        loadTopics();
    }

    @Override
    protected void loadData() {
        // The right image and the left text both route their clicks through this fragment to
        // onViewClick.
        getMainActivity().setTitleText("钱社");
        getMainActivity().setRightImage(R.mipmap.ic_topic_edit, this);
        getMainActivity().getLeftTextView().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_topic_search, 0, 0, 0);
        getMainActivity().getLeftTextView().setOnClickListener(this);
    }

    @Override
    public void onItemViewClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemViewClick(adapterView, view, i, l);
        if (topicAdapter != null) {
            ListView listView = topicListView.getRefreshableView();
            TopicModel model = topicAdapter.getItem(i - listView.getHeaderViewsCount());
            if (model.type != 2) {
                Intent topicIntent = new Intent();
                topicIntent.setClass(getActivity(), TopicDetailActivity.class);
                topicIntent.putExtra("category", category);
                topicIntent.putExtra("id", model.id);
                startActivity(topicIntent);
            }
        }
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);

        Intent intent = new Intent();
        int viewId = view.getId();
        if (viewId == getMainActivity().getRightImageView().getId()) {
            intent.setClass(getActivity(), TopicEditActivity.class);
        } else if (viewId == getMainActivity().getLeftTextView().getId()) {
            intent.setClass(getActivity(), TopicSearchActivity.class);
        }
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_new, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clears the shared instance so getInstance builds a fresh fragment after this view is
        // gone.
        instance = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return only when currentTab is 3 and there is no service error. It starts again
        // from the first page, with the current category and sortMode.
        if (!getMainActivity().isServiceError() && getMainActivity().currentTab == 3) {
            page = 0;
            loadTopics();
        }
    }

}
