/*
 * Shows the help screen: once the title and listeners are set up, it fetches a FAQ list from the
 * server and shows it. A tap on the feedback row records a tracking event and opens the feedback
 * SDK's own screen. One non-cancellable loading dialog covers the FAQ request and is closed in
 * both callbacks.
 */
package com.talnevio.anteater.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.talnevio.anteater.R;
import com.talnevio.anteater.adapter.HelpFaqAdapter;
import com.talnevio.anteater.model.HelpFAQJsonModel;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.EventTracker;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;
import com.talnevio.anteater.view.LoadingDialog;

/**
 * 功能：帮助
 */
public class HelpActivity extends BaseTitleBarActivity {
    private RelativeLayout feedbackLayout;//意见反馈布局
    private ListView faqList;//常见问题列表
    private LoadingDialog loadingDialog;
    private View faqDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }

    @Override
    public void initTitle() {
        setTitleText("帮助与客服");
    }

    @Override
    protected void initViews() {
        super.initViews();
        feedbackLayout = findView(R.id.rl_help);
        faqList = findView(R.id.lv_help);
        faqDivider = findView(R.id.view_help);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        feedbackLayout.setOnClickListener(this);
        // The FAQ request is started from listener setup, so it runs once each time the screen is
        // set up.
        loadFaq();
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // Compares view ids, so only the feedback row reacts; clicks the base class passes on for
        // other views are ignored here.
        if (v.getId() == feedbackLayout.getId()) {
            EventTracker.getInstance().trackEvent("意见反馈_写意见反馈");
            FeedbackAPI.openFeedbackActivity(HelpActivity.this);
        }
    }

    private LoadingDialog showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this).setContent(getString(R.string.common_pls_wait));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();

        return loadingDialog;
    }

    //加载FAQ
    private void loadFaq() {
        showLoading();
        VolleyHelper.get(tag, HelpFAQJsonModel.class, ApiRequestParams.getApiHost(), getApiClient().getHelpFaqParams(),
                new ObjectResponseListener<HelpFAQJsonModel>() {
                    @Override
                    public void onSuccess(HelpFAQJsonModel response) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // An empty FAQ list leaves the list without an adapter and the divider
                        // untouched. The divider becomes visible only when there is at least one
                        // entry.
                        if (response.data.size() > 0) {
                            HelpFaqAdapter adapter = new HelpFaqAdapter(HelpActivity.this, response.data, R.layout.item_helpfaq);
                            faqList.setAdapter(adapter);
                            faqDivider.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(HelpFAQJsonModel error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }
}
