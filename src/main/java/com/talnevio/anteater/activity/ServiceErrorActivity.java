/*
 * Shows an error screen whose back key exits the app only after a second press within two seconds.
 * The first press only shows a toast. Exiting clears MyApplication.active and finishes this
 * activity.
 */
package com.talnevio.anteater.activity;

import android.os.Bundle;

import com.talnevio.anteater.MyApplication;
import com.talnevio.anteater.R;
import com.talnevio.anteater.util.ToastHelper;

public class ServiceErrorActivity extends BaseTitleBarActivity {
    /**
     * Static, so the value survives across instances within the process. It starts at 0, which
     * makes the first press always fall into the toast branch.
     */
    private static long lastBackPressTime;

    private void exitApp() {
        MyApplication.active = false;

        finish();
    }

    @Override
    public void initTitle() {
        setTitleText("账单日");
        // Passing 0 for all four drawables removes the back arrow from the left title text.
        getLeftTextView().setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at t=10000 ms stores that time; a second press at 11500 gives
        // 12000 > 11500 and exits, while one at 12500 only shows the toast again and restarts the
        // window.
        if ((lastBackPressTime + 2000) > System.currentTimeMillis()) {
            exitApp();
        } else {
            ToastHelper.getInstance().showToastResource(R.string.exit_tips);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serviceerror);
    }
}
