/*
 * Shows a web page in a WebView whose URL and title come from the launching intent, completing a
 * trailing token parameter from stored preferences and optionally adding a device parameter.
 * JavaScript runs under a QQWebChromeClient, every link stays inside the same WebView, and page
 * titles replace the bar title as they arrive. WebUrlModel events on RxBus, bound until DESTROY,
 * become an ActConfigModel of type 1 opened through ActionRouter.
 */
package com.talnevio.anteater.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rxbus.RxBus;
import com.talnevio.anteater.R;
import com.talnevio.anteater.model.ActConfigModel;
import com.talnevio.anteater.model.WebUrlModel;
import com.talnevio.anteater.util.ActionRouter;
import com.talnevio.anteater.util.PreferenceHelper;
import com.talnevio.anteater.util.billUtil.JsToJava;
import com.talnevio.anteater.util.billUtil.QQWebChromeClient;
import com.trello.rxlifecycle.ActivityEvent;

import rx.functions.Action1;

public class WebUrlActivity extends BaseTitleBarActivity {

    private String url;
    private String title;
    private WebView webView;

    @Override
    public void initTitle() {
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        // 此处获取跳转传递过来的数据
        super.initData(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("weburl_url")) {
                //判断URL中是否带有token
                url = intent.getStringExtra("weburl_url");
                // Only a URL whose first "token=" sits at its very end gets the stored TOKEN
                // appended: "...?id=5&token=" gains the token, while "...?token=x&id=5" is left
                // alone.
                if (url != null && url.indexOf("token=") == (url.length() - 6)) {
                    url = url + PreferenceHelper.getInstance(this).getString("TOKEN");
                }
            }
            if (intent.hasExtra("weburl_device")) {
                // Adds the device parameter with "&" when a query string already exists, otherwise
                // starts one with "?".
                if (url.contains("?")) {
                    url = url + "&" + "divice=android";
                }
                else {
                    url = url + "?" + "divice=android";
                }
            }
            if (intent.hasExtra("weburl_title")) {
                title = intent.getStringExtra("weburl_title");
            }
        }
        RxBus.getInstance().toObservable(WebUrlModel.class)
                .compose(this.<WebUrlModel>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Action1<WebUrlModel>() {
                    @Override
                    public void call(WebUrlModel model) {
                        if (model != null) {
                            ActConfigModel actModel = new ActConfigModel();
                            actModel.act_type = 1;
                            // The model's action travels to ActionRouter as the act_data string.
                            actModel.act_data = "" + model.action;
                            ActionRouter.openAction(WebUrlActivity.this, actModel);
                        }
                    }
                });
    }

    //控件初始化等
    @Override
    protected void initViews() {
        super.initViews();
        webView = findView(R.id.webview_weburl);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            // API 24 and later call this overload and older releases call the String one; both
            // load the link here and return true so it stays in this WebView.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                webView.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new QQWebChromeClient("anteaterandroid", JsToJava.class) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    //获取网页标题，动态设置标题
                    setTitleText(title);
                }
            }
        });
        // With no URL the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weburl);
    }


    /**
     * 生命周期 onDestroy
     * 专门用于回收机制
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and the field nulled so nothing uses it after the activity
        // ends.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 界面按钮监听等等事件
     *
     * @param view
     */
    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // The title bar's left text view acts as back.
        if (view.getId() == getLeftTextView().getId()) {
            super.onBackPressed();
        }
    }
}
