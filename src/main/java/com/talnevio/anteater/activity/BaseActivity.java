/*
 * Base for the app's activities: it logs each lifecycle step, reports pause and resume to the
 * Umeng analytics agent, and routes view and list-item clicks to the onViewClick and
 * onListItemClicked hooks after a shared one-second filter. onCreate runs initData, which creates
 * the tag set, and each setContentView then triggers initViews and initListeners through
 * onContentChanged. Request tags gathered with addTag are cancelled on the Volley queue in onStop.
 */
package com.talnevio.anteater.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.VolleyHelper;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;
import com.umeng.analytics.MobclickAgent;
import com.util.log.Logger;

import java.util.HashSet;

public class BaseActivity extends RxAppCompatActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Simple class name, used as the log tag and as the first request tag to cancel.
     */
    public final String tag = this.getClass().getSimpleName();

    public HashSet<String> tags;

    /**
     * 初始化
     */
    protected void initData(Bundle savedInstanceState) {
        tags = new HashSet<String>();
        addTag(tag);
    }

    /**
     * 初始化view
     */
    protected void initViews() {
    }

    /**
     * tags exists only after initData has run, so a call before super.onCreate, or from an
     * initData override that skips super, throws a NullPointerException.
     */
    public void addTag(String tag) {
        tags.add(tag);
    }

    protected void initListeners() {
    }

    public void setTitleText(String title) {
    }

    public void setTitle(int titleId) {
    }

    public void setTitle(CharSequence title) {
    }

    public void setRightText(String rightText, View.OnClickListener clickListener) {
    }

    public void setRightImage(int drawableId, View.OnClickListener clickListener) {
    }

    public ImageView getRightImageView() {
        return null;
    }

    public TextView getRightTextView() {
        return null;
    }

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    private ApiRequestParams apiClient;

    /**
     * Fetches the ApiRequestParams singleton on first use and keeps it for later calls.
     */
    public ApiRequestParams getApiClient() {
        if (apiClient == null) {
            apiClient = ApiRequestParams.getInstance();
        }
        return apiClient;
    }

    public void onListItemClicked(AdapterView<?> parent, View view,
                                  int position, long id) {
    }

    public void onViewClick(View v) {
    }

    /**
     * Shared by onClick and onItemClick, so a view tap and a list tap within one second also block
     * each other; e.g. a tap at 5000 ms passes, one at 5600 ms is dropped, and one at 6000 ms
     * passes.
     */
    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            onViewClick(v);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs every time the content view is set, so a second setContentView repeats the view
        // lookup and listener setup.
        initViews();
        initListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(tag, tag + "onCreate");
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(tag, tag + "onDestroy");
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            onListItemClicked(parent, view, position, id);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        Logger.log(tag, tag + "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
        Logger.log(tag, tag + "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.log(tag, tag + "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.log(tag, tag + "onStop");
        
        // Falls back to cancelling only the class tag when initData never created the set.
        if (tags != null) {
            for (String tag : tags) {
                VolleyHelper.getRequestQueue().cancelAll(tag);
            }
        } else {
            VolleyHelper.getRequestQueue().cancelAll(tag);
        }
    }
}
