/*
 * Launch screen that decides whether to show the guide or the welcome fragment, and runs full
 * screen with no title bar. initData marks the app active and lowers logging to errors.
 * initListeners then asks shouldShowGuide, which reads the saved guide flag and version code from
 * PreferenceHelper, and adds the chosen fragment over the window content. exit and the back key
 * clear the active flag and finish, and an intent carrying ACTION_SERVICE_ERROR redirects to the
 * service error screen.
 */
package com.talnevio.anteater.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.talnevio.anteater.MyApplication;
import com.talnevio.anteater.R;
import com.talnevio.anteater.fragment.GuideFragment;
import com.talnevio.anteater.fragment.WelcomeFragment;
import com.talnevio.anteater.util.PreferenceHelper;
import com.util.log.Logger;

public class WelcomeActivity extends BaseActivity {

    // The guide is shown again after an app update.
    private boolean shouldShowGuide() {
        // Starts true, so a guide never marked done is shown without any version check. Once the
        // guide is done, a stored code that differs from the installed one (say 5 stored, 6
        // installed) saves 6, clears GUIDE_IS_DONE and keeps true. Equal codes or a failed package
        // lookup give false.
        boolean flag = true;
        if (isGuideDone()) {
            final int savedVersionCode = PreferenceHelper.getInstance(this).getInt("VERSION_CODE", 0);
            try {
                int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                if (savedVersionCode != version) {
                    PreferenceHelper.getInstance(this).putInt("VERSION_CODE", version);
                    PreferenceHelper.getInstance(this).putBoolean("GUIDE_IS_DONE", false);
                } else {
                    flag = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                flag = false;
            }
        }
        return flag;
    }

    private boolean isGuideDone() {
        return PreferenceHelper.getInstance(getApplicationContext()).getBoolean("GUIDE_IS_DONE", false);
    }

    public void showWelcomeFragment() {
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        // Adds rather than replaces, so any fragment already in the content view stays under the
        // new one.
        fragTransaction.add(android.R.id.content, new WelcomeFragment());
        fragTransaction.commit();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        MyApplication.active = true;
        Logger.getInstance().setLogLevel(Log.ERROR);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
        fragTransaction.add(android.R.id.content, shouldShowGuide() ? new GuideFragment() : new WelcomeFragment());
        fragTransaction.commit();
    }

    public void exit() {
        MyApplication.active = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so these calls run ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs only when an intent reaches this existing instance; the redirect also finishes the
        // welcome screen, so back does not return to it.
        if (intent != null && intent.hasExtra("ACTION_SERVICE_ERROR")) {
            startActivity(new Intent(this, ServiceErrorActivity.class));
            finish();
        }
    }
}
