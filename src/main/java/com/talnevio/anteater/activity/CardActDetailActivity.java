/*
 * Shows the detail of one card activity, chosen by the "id" intent extra. When listeners are set
 * up, it shows a non-cancelable loading dialog and sends two Volley GETs, one for the detail and
 * one for the banner. Each GET is tagged so that BaseActivity cancels it in onStop. The detail
 * response fills the header image, the title, the date range and the content sections, and is kept
 * for later taps. The banner response reveals the two foot banners and keeps the banner's link.
 * Taps open the original page or the banner link in WebUrlActivity, or return to MainActivity.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.model.CardActDetailModel;
import com.talnevio.anteater.model.CardActDetailObjJsonModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.util.image.ImageLoader;
import com.talnevio.anteater.view.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

public class CardActDetailActivity extends BaseTitleBarActivity {

    private ImageView headBanner, footBanner1, footBanner2;
    private TextView titleView, endTimeView;
    private String cardId, bannerUrl;
    private CardActDetailModel detail;
    private LinearLayout contentLayout, originalLayout;
    /**
     * Request tags, added with addTag before each request so that onStop cancels any request still
     * pending.
     */
    private final String detailTag = "TAG_CARD_ACTDETAIL";
    private final String bannerTag = "TAG_CARD_ACTDETAIL_BANNER";
    private LoadingDialog loadingDialog;

    /**
     * Fills the header image, the title and the date line, then appends one heading and one body
     * view for each content section. start_date and end_date need at least ten characters, since
     * only their first ten are shown. Views are added to contentLayout and never cleared, so each
     * call adds more sections.
     */
    private void showDetail(CardActDetailModel detail) {
        ImageLoader.loadWithContext(getApplicationContext(),detail.top_banner,headBanner);
        titleView.setText(detail.title);
        String start_date = detail.start_date;
        String end_date = detail.end_date;
        endTimeView.setText(" 活动时间: " + start_date.substring(0, 10) + "至" + end_date.substring(0, 10));

        // 内容按 ##### 分段，每段首行为标题，其后为正文
        String[] groups = detail.content.split("#####");
        // Starts at 1, so any text before the first ##### is not shown. Trace: the group
        // "Title:\r\n:Details...." (20 characters) has its newline at index 7, so the head is
        // characters 0–4, "Title", and the body runs from 9 up to 16, "Details".
        for (int i = 1; i < groups.length; i++) {
            // The head ends two characters before the group's first newline (a shorter first line
            // gives an empty head); a group with no newline is all head.
            int lineEnd = groups[i].indexOf("\n");
            String headString = lineEnd < 0 ? groups[i] : groups[i].substring(0, Math.max(lineEnd - 2, 0));
            // The body starts two characters after that newline and drops the group's last four
            // characters; a group too short for that has an empty body.
            int bodyStart = lineEnd < 0 ? groups[i].length() : Math.min(lineEnd + 2, groups[i].length());
            String contentString = groups[i].substring(bodyStart, Math.max(groups[i].length() - 4, bodyStart));
            // The heading uses text size 16 and the body text size 14, and both get 10 px of top
            // padding.
            TextView head = new TextView(this);
            TextView content = new TextView(this);
            head.setText(headString);
            head.setTextSize(16);
            head.setTextColor(getResources().getColor(R.color.black_1));
            head.setPadding(0, 10, 0, 0);
            content.setText(contentString);
            content.setTextSize(14);
            content.setTextColor(getResources().getColor(R.color.black_3));
            content.setPadding(0, 10, 0, 0);
            contentLayout.addView(head);
            contentLayout.addView(content);
        }
    }

    /**
     * Fetches the banner block. On success it reveals both foot banners, keeps the banner link for
     * later taps, and loads the banner picture and the home picture into them.
     */
    private void loadBanner() {
        addTag(bannerTag);
        VolleyHelper.get(bannerTag, CardActDetailObjJsonModel.class,
                ApiRequestParams.getApiHost(), getApiClient().buildActBanner(),
                new ObjectResponseListener<CardActDetailObjJsonModel>() {
                    @Override
                    public void onSuccess(CardActDetailObjJsonModel result) {
                        handleSuccess(result);
                    }

                    public void handleSuccess(CardActDetailObjJsonModel response) {
                        // Both requests dismiss the same dialog, so it closes at the first
                        // response, success or error, while the other request may still be
                        // pending.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        footBanner1.setVisibility(View.VISIBLE);
                        footBanner2.setVisibility(View.VISIBLE);
                        bannerUrl = response.data.banner.url;
                        ImageLoader.loadWithContext(getApplicationContext(),response.data.banner.pic,footBanner1);
                        ImageLoader.loadWithContext(getApplicationContext(),response.data.home_pic,footBanner2);
                    }

                    @Override
                    public void onError(CardActDetailObjJsonModel result) {
                        handleError(result);
                    }

                    public void handleError(CardActDetailObjJsonModel response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Fetches this activity's detail by cardId; the result is kept in detail for the original-link
     * tap and shown through showDetail.
     */
    private void loadDetail() {
        addTag(detailTag);
        VolleyHelper.get(detailTag, CardActDetailObjJsonModel.class,
                ApiRequestParams.getApiHost(), getApiClient().buildActDetail(cardId),
                new ObjectResponseListener<CardActDetailObjJsonModel>() {
                    @Override
                    public void onSuccess(CardActDetailObjJsonModel result) {
                        handleSuccess(result);
                    }

                    public void handleSuccess(CardActDetailObjJsonModel response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        detail = response.data;
                        showDetail(response.data);
                    }

                    @Override
                    public void onError(CardActDetailObjJsonModel result) {
                        handleError(result);
                    }

                    public void handleError(CardActDetailObjJsonModel response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Creates the dialog on first use, with back and outside touches unable to cancel it, and
     * shows it; later calls show the same instance.
     */
    private LoadingDialog showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(CardActDetailActivity.this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
        return loadingDialog;
    }

    @Override
    public void initTitle() {
        setTitleText("活动详情");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The id extra selects the activity to load and is also sent with the analytics event.
        cardId = getIntent().getStringExtra("id");
        Map<String, String> data = new HashMap<String, String>();
        data.put("id", cardId);
        EventTracker.getInstance().trackEventWithData("薅什么活动详情", data, 5);
    }

    @Override
    protected void initViews() {
        super.initViews();
        headBanner = findView(R.id.iv_card_actdetail_headbanner);
        titleView = findView(R.id.tv_card_activedetail_title);
        endTimeView = findView(R.id.tv_card_activedetail_endtime);
        originalLayout = findView(R.id.ll__card_actdetail_original);
        contentLayout = findView(R.id.ll__card_actdetail_content);
        footBanner1 = findView(R.id.iv__card_actdetail_footbanner1);
        footBanner2 = findView(R.id.iv__card_actdetail_footbanner2);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        originalLayout.setOnClickListener(this);
        footBanner1.setOnClickListener(this);
        footBanner2.setOnClickListener(this);

        // Runs from onContentChanged during onCreate, after initData has created the tag set, so
        // loading starts as soon as the content is set; the dialog is shown before either request
        // goes out.
        showLoading();
        loadDetail();
        loadBanner();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_card_actdetail);
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ll__card_actdetail_original:
                intent.setClass(getApplicationContext(), WebUrlActivity.class);
                // Until the detail response arrives, detail is null and WebUrlActivity opens
                // without the weburl_url extra.
                if (detail != null) {
                    intent.putExtra("weburl_url",detail.original_url);
                }
                break;
            case R.id.iv__card_actdetail_footbanner1:
                intent.setClass(getApplicationContext(), WebUrlActivity.class);
                // An empty banner link, or one not yet loaded, also leaves the extra out.
                if (!TextUtils.isEmpty(bannerUrl)) {
                intent.putExtra("weburl_url", bannerUrl);
                }
                break;
            case R.id.iv__card_actdetail_footbanner2:
                intent.setClass(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task and
                // brings that MainActivity forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            default:
                    break;
        }

        // Starts only when the intent resolves to an activity.
        if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
