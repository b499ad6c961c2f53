/*
 * Hosts the logged-in home screen. onCreate and onNewIntent both check the session, then pass the
 * intent to handleIntent, which either leaves for the service-error page or selects a tab and
 * opens any push act. selectTab is the single path that updates currentTab, the radio group, the
 * title bar and the fragment container together; the radio listener and the unread-count callback
 * both go through it. currentTab stays -1 until the first selection, so onResume and onDestroy can
 * tell an instance that set itself up from one that left for login.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.talnevio.anteater.MyApplication;
import com.talnevio.anteater.R;
import com.talnevio.anteater.fragment.CardFragment;
import com.talnevio.anteater.fragment.HomeFragment;
import com.talnevio.anteater.fragment.LoanFragment;
import com.talnevio.anteater.fragment.MyFragment;
import com.talnevio.anteater.fragment.TopicFragment;
import com.talnevio.anteater.model.ActConfigModel;
import com.talnevio.anteater.model.MessageNumJsonModel;
import com.talnevio.anteater.session.UserSessionManager;
import com.talnevio.anteater.util.ActionRouter;
import com.talnevio.anteater.util.ApiRequestParams;
import com.talnevio.anteater.util.DataCache;
import com.talnevio.anteater.util.GsonHelper;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.talnevio.anteater.util.callback.ObjectResponseListener;

/**
 * 主页: the five tabs (home, card, loan, community, my) in one container, switched with
 * show/hide so that each tab reloads through onHiddenChanged.
 */
public class MainActivity extends BaseTitleBarActivity {

    /**
     * Radio ids in tab order; an index into this array is the tab number used by selectTab and by
     * ACTION_MAIN_TAB.
     */
    private static final int[] TAB_IDS = {R.id.rb_main_0, R.id.rb_main_1, R.id.rb_main_2, R.id.rb_main_3, R.id.rb_main_4};

    /** 当前选中的标签 */
    public int currentTab = -1;

    private boolean serviceError;
    private boolean unreadMessage;
    private long lastBackPressTime;
    private RadioGroup tabGroup;
    private LocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserSessionManager.getInstance().isLoggedIn()) {
            toLogin();
            // Returning before setContentView leaves currentTab at -1, so onResume and onDestroy
            // skip their work for this instance.
            return;
        }
        DataCache.getInstance().putValue("ACTION_HAS_MAINACTIVITY", true);
        setContentView(R.layout.activity_main);
        startLocation();
        handleIntent(getIntent(), 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!UserSessionManager.getInstance().isLoggedIn()) {
            toLogin();
            return;
        }
        // An intent without ACTION_MAIN_TAB keeps the tab already shown, whereas a cold start
        // falls back to home.
        handleIntent(intent, currentTab);
    }

    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void handleIntent(Intent intent, int defaultTab) {
        if (intent.getBooleanExtra("ACTION_SERVICE_ERROR", false)) {
            // Recorded for isServiceError; no tab is selected on this path.
            serviceError = true;
            startActivity(new Intent(this, ServiceErrorActivity.class));
            finish();
            return;
        }
        selectTab(intent.getIntExtra("ACTION_MAIN_TAB", defaultTab));
        String push = intent.getStringExtra("ACTION_PUSH_HANDLER");
        // The push extra is removed once read, so a later pass over this same intent object does
        // not open the act again.
        intent.removeExtra("ACTION_PUSH_HANDLER");
        if (!TextUtils.isEmpty(push)) {
            try {
                ActConfigModel act = GsonHelper.createGson().fromJson(push, ActConfigModel.class);
                if (act != null) {
                    ActionRouter.openAction(this, act);
                }
            } catch (RuntimeException ignored) {
                // A push whose extras are not an act opens the app only.
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        tabGroup = findView(R.id.rg_main);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    // selectTab sets currentTab before it checks the radio button, so the change
                    // it triggers fails the i != currentTab test and does not recurse.
                    if (TAB_IDS[i] == checkedId && i != currentTab) {
                        selectTab(i);
                    }
                }
            }
        });
    }

    private Fragment tabFragment(int index) {
        switch (index) {
            case 1:
                return CardFragment.getInstance();
            case 2:
                return LoanFragment.getInstance();
            case 3:
                return TopicFragment.getInstance();
            case 4:
                return MyFragment.getInstance();
            default:
                return HomeFragment.getInstance();
        }
    }

    /**
     * Shows tab index (0 home, 1 card, 2 loan, 3 community, 4 my) with a title bar reset for it;
     * a tab selected again reloads.
     */
    public void selectTab(int index) {
        // Out-of-range values, such as a bad ACTION_MAIN_TAB extra, fall back to home: -1 and 5
        // both become 0.
        if (index < 0 || index >= TAB_IDS.length) {
            index = 0;
        }
        currentTab = index;
        tabGroup.check(TAB_IDS[index]);
        resetTitleBar();
        Fragment target = tabFragment(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every other visible fragment is hidden in the same transaction that shows the
            // target, so only one tab is visible after the commit.
            if (fragment != target && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        if (!target.isAdded()) {
            transaction.add(R.id.fl_main, target);
        } else if (!target.isHidden()) {
            // A target that is already showing is first hidden in its own committed transaction.
            // Showing it again is then a real change, which is how selecting the same tab again
            // makes it reload.
            getSupportFragmentManager().beginTransaction().hide(target).commitNow();
            transaction.show(target);
        } else {
            transaction.show(target);
        }
        transaction.commitNow();
    }

    private void resetTitleBar() {
        // Each tab sets up its own title bar, so both side texts lose their text, icon and click
        // handler before the new tab is shown.
        for (android.widget.TextView textView : new android.widget.TextView[]{getLeftTextView(), getRightTextView()}) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView.setOnClickListener(null);
        }
        getRightImageView().setVisibility(View.GONE);
    }

    /** 服务异常后不再自动刷新 */
    public boolean isServiceError() {
        return serviceError;
    }

    public boolean hasUnreadMessage() {
        return unreadMessage;
    }

    @Override
    public void initTitle() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when onCreate left for login and no tab was ever selected.
        if (currentTab >= 0) {
            loadUnreadCount();
        }
    }

    private void loadUnreadCount() {
        VolleyHelper.get(tag, MessageNumJsonModel.class, ApiRequestParams.getApiHost(),
                getApiClient().getMessageNumParams(), new ObjectResponseListener<MessageNumJsonModel>() {
                    @Override
                    public void onSuccess(MessageNumJsonModel result) {
                        // A missing data block counts as no unread messages.
                        boolean unread = result.data != null && result.data.num > 0;
                        if (unread != unreadMessage) {
                            unreadMessage = unread;
                            // Only a change of state selects the current tab again, which reloads
                            // it; an unchanged state leaves the screen alone.
                            selectTab(currentTab);
                        }
                    }

                    @Override
                    public void onError(MessageNumJsonModel result) {
                    }
                });
    }

    private void startLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    DataCache.getInstance().putValue("LOCATION", location);
                }
                // The client is stopped after the first callback, whether or not it brought a
                // location, so only one fix is taken per launch.
                locationClient.stop();
            }
        });
        locationClient.start();
    }

    @Override
    public void onBackPressed() {
        // lastBackPressTime starts at 0, so the first press always shows the toast; a second press
        // within 2000 ms of it exits.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            MyApplication.active = false;
            finish();
        } else {
            ToastHelper.getInstance().showToastResource(R.string.exit_tips);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onDestroy() {
        // Only an instance that got past the login check stored the flag, so only that instance
        // removes it.
        if (currentTab >= 0) {
            DataCache.getInstance().removeValue("ACTION_HAS_MAINACTIVITY");
        }
        super.onDestroy();
    }
}
