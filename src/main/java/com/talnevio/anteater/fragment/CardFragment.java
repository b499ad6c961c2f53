/*
 * Builds the card tab screen as one ListView. Its header holds up to eight hot-activity banners,
 * up to eight bank shortcuts and today's date. Its rows are nearby shops under a single header
 * row, and its footer holds a second list of strategy topics. initListener wires the views and
 * starts four independent loads: hot acts, banks, topics, and nearby shops for the cached
 * location. Each reply fills only its own widget. A two-button radio group, which RxBus events can
 * also drive, moves items between stored copies (shopNearbyData, topicData) and the adapter-backed
 * lists (shopNearbyList, topicList), so only the chosen tab's content is listed. A Baidu location
 * lookup can be started on demand, and it feeds the nearby-shops request again.
 */
package com.talnevio.anteater.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.CardBankAdapter;
import com.talnevio.anteater.adapter.CardShopNearbyAdapter;
import com.talnevio.anteater.adapter.TopicAdapter;
import com.talnevio.anteater.activity.CardActDetailActivity;
import com.talnevio.anteater.activity.CardHotMoreActivity;
import com.talnevio.anteater.activity.TopicDetailActivity;
import com.talnevio.anteater.activity.WebUrlActivity;
import com.talnevio.anteater.activity.card.CardDetailActivity;
import com.talnevio.anteater.fragment.base.BaseMainMenuFragment;
import com.talnevio.anteater.model.CardActDetailJsonModel;
import com.talnevio.anteater.model.CardActDetailModel;
import com.talnevio.anteater.model.CardBankJsonModel;
import com.talnevio.anteater.model.CardBankModel;
import com.talnevio.anteater.model.CardGroupClickModel;
import com.talnevio.anteater.model.CardShopNearbyJsonModel;
import com.talnevio.anteater.model.CardShopNearbyModel;
import com.talnevio.anteater.model.TopicListJsonModel;
import com.talnevio.anteater.model.TopicModel;
import com.talnevio.anteater.model.TopicVoteDataModel;
import com.talnevio.anteater.model.TopicVoteModel;
import com.talnevio.anteater.model.BaseJsonModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.DataCache;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.util.image.ImageLoader;
import com.talnevio.anteater.view.MyGridView;
import com.talnevio.anteater.view.PromptView;
import com.trello.rxlifecycle.FragmentEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * Description : 办卡主界面
 */
public class CardFragment extends BaseMainMenuFragment {

    /**
     * Shared instance returned by getInstance; onDestroyView sets it back to null so the next
     * getInstance call creates a new fragment.
     */
    private static CardFragment instance;
    /**
     * Shows loading from initListener until the nearby-shops path hides it; a tap on it retries
     * loadNearbyShops with the location field.
     */
    private PromptView promptView;

    // 地理定位
    private BDLocation location;
    /**
     * Created lazily by startLocation and reused afterwards; LocationListener stops it after every
     * fix it receives.
     */
    private LocationClient locationClient;

    // 列表
    private View headView;
    /**
     * Inflated against cardListView for layout params only, then added as its footer; it holds
     * topicListView.
     */
    private View footView;
    /**
     * Looked up in the fragment layout rather than in headView, so the tab buttons do not scroll
     * with the list.
     */
    private RadioGroup typeRadioGroup;
    /**
     * Shown only while the list is scrolled past its first position; see the scroll listener in
     * initListener.
     */
    private LinearLayout typeTopLayout;
    private LinearLayout hotLayout;
    private LinearLayout hotMoreLayout;
    private LinearLayout moreLayout;
    private TextView dateText;
    private MyGridView bankGridView;

    /**
     * Nested in the footer of cardListView, so topics appear below the shop rows and scroll with
     * them.
     */
    private ListView topicListView;
    private ListView cardListView;

    // 适配器
    private CardShopNearbyAdapter shopNearbyAdapter;
    private CardBankAdapter bankAdapter;
    private TopicAdapter topicAdapter;

    // 数据
    private ArrayList<CardActDetailModel> hotActList;
    /**
     * Full bank reply; the grid shows at most its first eight entries, while the more button
     * passes the whole list on.
     */
    private ArrayList<CardBankModel> bankList;
    private ArrayList<CardShopNearbyModel> shopNearbyList;
    /**
     * shopNearbyData keeps the shops of the last answer. shopNearbyList is what the adapter
     * shows: the header model at index 0, followed by those rows in the nearby tab.
     */
    private ArrayList<CardShopNearbyModel> shopNearbyData;
    /**
     * Adapter-backed topic list: switchType(2) fills it from topicData and switchType(1) empties
     * it, so the footer list stays empty until the strategy tab is picked.
     */
    private ArrayList<TopicModel> topicList;
    /**
     * Every topic from the last loadTopicList reply, kept across tab switches.
     */
    private ArrayList<TopicModel> topicData;
    /**
     * The row at index 0 of shopNearbyList. Its empty flag records whether the last answer had
     * shops. Its radio field holds the selected tab (1 or 2), which the load callback reads to
     * decide whether shops are appended.
     */
    private CardShopNearbyModel headerShopModel;

    // TAG
    private final String tagActHot = "TAG_ACTHOT";
    /**
     * Tags handed to VolleyHelper with each request; tagTopic is used both by the topic list load
     * and by vote requests.
     */
    private final String tagCardList = "TAG_CARDLIST";
    private final String tagShopNearby = "TAG_CARDSHOPNEARBY";
    private final String tagTopic = "TAG_TOPOC";

    /**
     * Creates the fragment on the first call and returns that same object until onDestroyView
     * clears it.
     */
    public static CardFragment getInstance() {
        if (instance == null) {
            instance = new CardFragment();
        }
        return instance;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The adapters are created over these same list objects and refreshed with
        // notifyDataSetChanged, so the lists are changed in place and never replaced.
        headerShopModel = new CardShopNearbyModel(1);
        shopNearbyList = new ArrayList<>();
        shopNearbyData = new ArrayList<>();
        topicData = new ArrayList<>();
        topicList = new ArrayList<>();

    }

    /**
     * Handles the two header buttons registered in initListener. Each opens a screen with the full
     * list from the last reply, and that list is still null if its load has not succeeded.
     */
    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);

        int id = v.getId();
        if (id == hotMoreLayout.getId()) {
            EventTracker.getInstance().trackEvent("薅羊毛_更多");
            Intent intent = new Intent();
            intent.setClass(getActivity(), CardHotMoreActivity.class);
            intent.putParcelableArrayListExtra("model_list", hotActList);
            startActivity(intent);

        } else if (id == moreLayout.getId()) {
            EventTracker.getInstance().trackEvent("极速办卡_查看更多");
            Intent intent = new Intent();
            intent.setClass(getActivity(), CardDetailActivity.class);
            intent.putParcelableArrayListExtra("model_list", bankList);
            startActivity(intent);
        }

    }

    @Override
    public void onItemViewClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemViewClick(parent, view, position, id);

        // The grid position indexes bankList directly, because the grid adapter holds the first
        // eight entries in the same order.
        if (parent.getId() == bankGridView.getId()) {
            String bankName = bankList.get(position).name;

            Map<String, String> map = new HashMap<>();
            map.put("name", bankName);
            EventTracker.getInstance().trackEventWithData("办卡_银行点击", map, 1);

            Intent intent = new Intent();
            intent.setClass(getActivity(), WebUrlActivity.class);
            intent.putExtra("weburl_title", bankName);
            intent.putExtra("weburl_url", bankList.get(position).link);
            startActivity(intent);

        } else if (parent.getId() == topicListView.getId()) {
            TopicModel topicModel = topicAdapter.getItem(position);
            // Topics of type 2 open no detail screen; every other type opens TopicDetailActivity
            // with the topic id.
            if (topicModel.type != 2) {
                EventTracker.getInstance().trackEvent("用卡攻略_帖子列表");
                Intent intent = new Intent();
                intent.setClass(getActivity(), TopicDetailActivity.class);
                intent.putExtra("id", topicModel.id);
                startActivity(intent);
            }
        }

    }

    @Override
    protected void initView() {
        // The header and footer are inflated with cardListView as parent only for layout params
        // (attach is false); initListener adds them to the list.
        promptView = findFragmentView(R.id.prompt);
        cardListView = findFragmentView(R.id.lv_card);
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_card, cardListView, false);
        footView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_card, cardListView, false);

        // head view
        hotLayout = headView.findViewById(R.id.ll_head_card_hot);
        // The tab strip and radio group come from the fragment layout, not from the header view.
        typeTopLayout = findFragmentView(R.id.ll_head_card_type_top);
        hotMoreLayout = headView.findViewById(R.id.ll_head_card_hot_more);
        moreLayout = headView.findViewById(R.id.ll_head_card_more);
        dateText = headView.findViewById(R.id.tv_head_card_date);
        typeRadioGroup = findFragmentView(R.id.rg_head_card_type);
        bankGridView = headView.findViewById(R.id.gv_head_card);

        // foot view
        topicListView = footView.findViewById(R.id.lv_foot_card);
    }

    @Override
    protected void initListener() {
        // Loading stays visible until showNearbyShops or a nearby-shops reply calls hideAll.
        promptView.showLoading();
        promptView.setOnPromptClickListener(new PromptView.OnPromptClickListener() {
            @Override
            public void onPromptClick(View v) {
                // Retries with the location field, which holds the cached value from DataCache;
                // fixes from LocationListener are not stored there.
                loadNearbyShops(location);
            }
        });

        // Bus events select a tab from elsewhere. Act 3 starts a location lookup; any other value
        // checks radio child act - 1, so act 1 picks the first button and act 2 the second. The
        // subscription ends at DESTROY.
        // Votes tapped in the strategy list: this list's topic at that position, while this tab
        // shows.
        RxBus.getInstance().toObservable(TopicVoteDataModel.class).compose(this.<TopicVoteDataModel>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<TopicVoteDataModel>() {
            @Override
            public void call(final TopicVoteDataModel vote) {
                // Skipped while the fragment is hidden, or when that position no longer holds the
                // topic with the same id, for example after tab 1 has emptied topicList.
                if (isHidden() || vote.position >= topicList.size() || topicList.get(vote.position).id != vote.id) {
                    return;
                }
                // Sends the chosen key in vote.data for topic vote.id; on success the local counts
                // are updated instead of reloading the list.
                VolleyHelper.get(tagTopic, BaseJsonModel.class, ApiRequestParams.getApiHost(),
                        getHelper().buildVoteTopic(vote.id, vote.data), new ObjectResponseListener<BaseJsonModel>() {
                            @Override
                            public void onSuccess(BaseJsonModel result) {
                                // The list may have been switched away before the reply.
                                if (vote.position >= topicList.size() || topicList.get(vote.position).id != vote.id) {
                                    return;
                                }
                                TopicModel topic = topicList.get(vote.position);
                                // Each option whose key equals the chosen data gains one, so a
                                // vote for key "a" with count 7 shows 8; i_vote = 1 then marks the
                                // topic as voted.
                                for (TopicVoteModel option : topic.vote_data) {
                                    if (option.key.equals(vote.data)) {
                                        option.count++;
                                    }
                                }
                                topic.i_vote = 1;
                                topicAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(BaseJsonModel result) {
                            }
                        });
            }
        });
        RxBus.getInstance().toObservable(CardGroupClickModel.class).compose(this.<CardGroupClickModel>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Action1<CardGroupClickModel>() {
            @Override
            public void call(CardGroupClickModel clickModel) {
                if (clickModel != null) {
                    if (clickModel.act == 3) {
                        startLocation();
                    } else {
                        ((RadioButton) typeRadioGroup.getChildAt(clickModel.act - 1)).setChecked(true);
                    }
                }
            }
        });

        // Header and footer are added here, before any load callback calls setAdapter on
        // cardListView.
        hotMoreLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        cardListView.addHeaderView(headView);
        cardListView.addFooterView(footView);
        typeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The nearby-shops adapter exists once showNearbyShops or a successful load has run.
                if (shopNearbyAdapter != null) {
                    shopNearbyAdapter.notifyDataSetChanged();
                }
                // The checked button id picks the tab number passed to switchType; any other id
                // changes nothing but the refresh above.
                switch (checkedId) {
                    case R.id.rb_head_card_type_1:
                        EventTracker.getInstance().trackEvent("附近优惠_tab");
                        switchType(1);
                        break;
                    case R.id.rb_head_card_type_2:
                        EventTracker.getInstance().trackEvent("用卡攻略_tab");
                        switchType(2);
                        break;
                }
            }
        });
        bankGridView.setOnItemClickListener(this);
        topicListView.setOnItemClickListener(this);
        cardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include the header, so the header count is subtracted to
                // index shopNearbyList; the list's header and footer views are no row. Only rows
                // with more than one act expand or collapse.
                int index = position - cardListView.getHeaderViewsCount();
                if (index < 0 || index >= shopNearbyList.size()) {
                    return;
                }
                CardShopNearbyModel model = shopNearbyList.get(index);
                if (model.act != null && model.act.size() > 1) {
                    model.isOpen = !model.isOpen;
                    shopNearbyAdapter.notifyDataSetChanged();
                }
            }
        });
        cardListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header view is position 0, so firstVisibleItem > 0 means the header has
                // scrolled off the top, and the fixed tab strip takes its place.
                typeTopLayout.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // All four loads start together with no ordering between them. The nearby shops use the
        // location left in DataCache under "LOCATION"; when that is null, only the header row is
        // shown.
        loadActHot();
        loadBankList();
        loadTopicList();
        location = (BDLocation) DataCache.getInstance().getValue("LOCATION");
        loadNearbyShops(location);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence + 1, which is added as an int before the string
        // joins, so 5 March shows as "3.5".
        dateText.setText(calendar.get(Calendar.MONTH) + 1 + "." + calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void loadData() {
        // Resets the shared title bar of the main activity for this tab: title text, no left icon
        // or click handler, and the right image hidden.
        getMainActivity().setTitleText("办卡");
        getMainActivity().getLeftTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        getMainActivity().getLeftTextView().setOnClickListener(null);
        getMainActivity().getRightImageView().setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clearing instance before the view goes away means a later getInstance builds a new
        // fragment instead of reusing this one.
        instance = null;
        super.onDestroyView();
    }

    // 显示附近优惠，若未加载成功，则默认显示header
    private void showNearbyShops() {
        promptView.hideAll();
        // The header is added only when the list is empty, so a failed reload keeps the shops
        // already listed. In the empty case the header is marked as having no shops.
        if (shopNearbyList.size() == 0) {
            headerShopModel.empty = true;
            shopNearbyList.add(headerShopModel);
        }
        // Adapter creation is shared with the success path of loadNearbyShops; whichever runs
        // first attaches it to cardListView.
        if (shopNearbyAdapter == null) {
            shopNearbyAdapter = new CardShopNearbyAdapter(getActivity(), shopNearbyList, R.layout.item_cardshopnearby, R.layout.item_cardshopnearbyact_rg);
            cardListView.setAdapter(shopNearbyAdapter);
        } else {
            shopNearbyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An adapter that does not exist yet is filled when its load arrives; topicAdapter is created
     * only after loadTopicList succeeds.
     */
    private void switchType(int type) {
        if (type == 1) {
            // Tab 1 re-appends the stored shops after the header and empties the topics.
            shopNearbyList.addAll(shopNearbyData);
            headerShopModel.radio = 1;
            if (shopNearbyAdapter != null) {
                shopNearbyAdapter.notifyDataSetChanged();
            }
            topicList.clear();
            if (topicAdapter != null) {
                topicAdapter.notifyDataSetChanged();
            }

        } else if (type == 2) {
            // Tab 2 shrinks the shop rows to the header alone, and radio = 2 stops loadNearbyShops
            // from appending shops. topicList is refilled from topicData, so 20 stored topics
            // become 20 footer rows.
            headerShopModel.radio = 2;
            shopNearbyList.clear();
            shopNearbyList.add(headerShopModel);
            if (shopNearbyAdapter != null) {
                shopNearbyAdapter.notifyDataSetChanged();
            }
            topicList.addAll(topicData);
            if (topicAdapter != null) {
                topicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a toast about the location permission, then builds the client once with bd09ll
     * coordinates, GPS and address lookup; the fix arrives in LocationListener.
     */
    private void startLocation() {
        ToastHelper.getInstance().showToast("请到设置打开定位权限");
        if (locationClient == null) {
            locationClient = new LocationClient(getActivity().getApplicationContext());
            locationClient.registerLocationListener(new LocationListener());
            LocationClientOption option = new LocationClientOption();
            option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
            option.setOpenGps(true);
            option.setIsNeedAddress(true);
            option.setLocationNotify(true);
            locationClient.setLocOption(option);
        }
        // The isStarted check keeps repeated act 3 events from starting a client that is already
        // running.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }

    private void loadNearbyShops(BDLocation location) {
        if (location != null) {
            // The coordinates become strings by concatenation. Java prints very small or very
            // large doubles in exponent form (0.0001 gives "1.0E-4"), and such a value sends no
            // request; the current list is shown instead.
            String lat = location.getLatitude() + "";
            String lng = location.getLongitude() + "";
            if (lat.contains("e") || lat.contains("E")) {
                showNearbyShops();
                return;
            }
            // Sends latitude and longitude with 0 as the third argument of buildNearbyShops; the
            // reply is handled below.
            VolleyHelper.post(tagShopNearby, CardShopNearbyJsonModel.class,
                    ApiRequestParams.getApiHost(), getHelper().buildNearbyShops(lat, lng, 0), new ObjectResponseListener<CardShopNearbyJsonModel>() {
                        @Override
                        public void onSuccess(CardShopNearbyJsonModel response) {
                            promptView.hideAll();
                            // Each answer replaces the shops listed before, under the header row. The
                            // strategy tab lists no shops; they come back when the nearby tab does.
                            headerShopModel.empty = response.data.size() == 0;
                            shopNearbyData.clear();
                            shopNearbyData.addAll(response.data);
                            shopNearbyList.clear();
                            shopNearbyList.add(headerShopModel);
                            if (headerShopModel.radio != 2) {
                                shopNearbyList.addAll(shopNearbyData);
                            }
                            if (shopNearbyAdapter == null) {
                                shopNearbyAdapter = new CardShopNearbyAdapter(getActivity(), shopNearbyList, R.layout.item_cardshopnearby, R.layout.item_cardshopnearbyact_rg);
                                cardListView.setAdapter(shopNearbyAdapter);
                            } else {
                                shopNearbyAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(CardShopNearbyJsonModel errorResponse) {
                            // A failed request keeps whatever shops are listed and only makes sure
                            // the header row exists and the prompt is hidden.
                            showNearbyShops();
                        }
                    });
        } else {
            // Without any location no request is made, and the list falls back to the header row.
            showNearbyShops();
        }
    }

    private void loadActHot() {
        VolleyHelper.get(tagActHot, CardActDetailJsonModel.class,
                ApiRequestParams.getApiHost(), getHelper().buildHotActs(20), new ObjectResponseListener<CardActDetailJsonModel>() {

                    @Override
                    public void onSuccess(CardActDetailJsonModel response) {
                        hotActList = response.data;
                        // At most eight banners are built: a reply of 20 acts adds 8 views, and a
                        // reply of 5 adds 5.
                        for (int i = 0; i < (hotActList.size() > 8 ? 8 : hotActList.size()); i++) {
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_head_card_hot, null);
                            ImageView hotImage = view.findViewById(R.id.iv_item_head_card_hot);
                            TextView hotBank = view.findViewById(R.id.tv_item_head_card_hot_bank);
                            TextView hotTitle = view.findViewById(R.id.tv_item_head_card_hot_title);
                            final CardActDetailModel model = hotActList.get(i);
                            // Null entries add no view, so each one leaves one banner fewer.
                            if (model != null) {
                                ImageLoader.loadWithContext(getActivity(), model.img_banner.x2, hotImage);
                                if (model.banks != null && model.banks.size() > 0 && !TextUtils.isEmpty(model.banks.get(0).name)) {
                                    hotBank.setText(model.banks.get(0).name);
                                }
                                if (!TextUtils.isEmpty(model.title)) {
                                    String title = model.title;
                                    // Titles longer than 12 characters break onto a second line,
                                    // which is cut at character 24 with "...". A 30-character
                                    // title shows characters 0-11, a newline, then 12-23 and
                                    // "..."; a 15-character title shows 0-11, then 12-14.
                                    if (model.title.length() > 12) {
                                        title = model.title.substring(0, 12);
                                        if (model.title.length() > 24) {
                                            title += "\n" + model.title.substring(12, 24) + "...";
                                        } else {
                                            title += "\n" + model.title.substring(12);
                                        }
                                    }
                                    hotTitle.setText(title);
                                }
                                // font_color is prefixed with "#" and parsed; a missing or
                                // malformed value makes parseColor throw, and catching it leaves
                                // the default text colors in place.
                                try {
                                    hotBank.setTextColor(Color.parseColor("#" + model.font_color));
                                    hotTitle.setTextColor(Color.parseColor("#" + model.font_color));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Each banner opens CardActDetailActivity for its own act id,
                                // captured in the final model.
                                hotImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("id", model.id);
                                        EventTracker.getInstance().trackEventWithData("今天薅什么_各活动banner点击量", map, 4);
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), CardActDetailActivity.class);
                                        intent.putExtra("id", model.id);
                                        startActivity(intent);
                                    }
                                });
                                hotLayout.addView(view);
                            }
                        }
                    }

                    @Override
                    public void onError(CardActDetailJsonModel errorResponse) {
                    }
                });
    }

    private void loadBankList() {
        VolleyHelper.get(tagCardList, CardBankJsonModel.class,
                ApiRequestParams.getApiHost(), getHelper().buildCardBankList(), new ObjectResponseListener<CardBankJsonModel>() {

                    @Override
                    public void onSuccess(CardBankJsonModel response) {
                        // bankList keeps the full reply for the more screen, while the grid
                        // adapter receives a new list of at most the first eight banks.
                        bankList = response.data;
                        ArrayList<CardBankModel> list = new ArrayList<>();
                        if (response.data.size() > 8) {
                            for (int i = 0; i < 8; i++) {
                                list.add(response.data.get(i));
                            }
                        } else {
                            list.addAll(response.data);
                        }
                        bankAdapter = new CardBankAdapter(getActivity(), list, R.layout.item_cardact);
                        bankGridView.setAdapter(bankAdapter);
                    }

                    @Override
                    public void onError(CardBankJsonModel errorResponse) {
                    }
                });
    }

    private void loadTopicList() {
        VolleyHelper.get(tagTopic, TopicListJsonModel.class,
                ApiRequestParams.getApiHost(), getHelper().buildCardShowList(0), new ObjectResponseListener<TopicListJsonModel>() {

                    @Override
                    public void onSuccess(TopicListJsonModel response) {
                        // Topics go only into topicData; the adapter is built over topicList,
                        // which stays empty until switchType(2) copies the topics in.
                        topicData.addAll(response.data);
                        topicAdapter = new TopicAdapter(getActivity(), 1,
                                topicList, R.layout.item_bbslist, R.layout.item_bbslist_image, R.layout.item_bbslist_banner, R.layout.item_bbslist_vote);
                        topicListView.setAdapter(topicAdapter);
                    }

                    @Override
                    public void onError(TopicListJsonModel errorResponse) {
                    }
                });
    }

    /**
     * Receives fixes from locationClient and passes each non-null fix straight to loadNearbyShops.
     */
    private class LocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stopping on the first fix makes each startLocation call a single lookup. A null fix
            // stops the client without sending any request.
            if (locationClient != null) {
                locationClient.stop();
            }
            if (location != null) {
                loadNearbyShops(location);
            }
        }
    }

}
