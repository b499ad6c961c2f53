/*
 * Keeps one Toast and reuses it, so a new message replaces the one on screen instead of queueing
 * behind it. init must run before getInstance, and messages are dropped while MyApplication.active
 * is false.
 */
package com.talnevio.anteater.util;

import android.content.Context;
import android.widget.Toast;

import com.talnevio.anteater.MyApplication;

public class ToastHelper {
    private static ToastHelper instance;
    private Context context;
    private Toast toast;

    private ToastHelper() {
    }

    private ToastHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ToastHelper getInstance() {
        if (instance != null) {
            return instance;
        } else {
            // Throws until init has been called; each call to init replaces the earlier instance.
            throw new NullPointerException("请先调用init方法初始化");
        }
    }

    public static void init(Context context) {
        instance = new ToastHelper(context);
    }

    public void showToastResource(int pResId) {
        showToast(context.getString(pResId));
    }

    public void showToast(String message) {
        context = context.getApplicationContext();
        if (!MyApplication.active) return;
        // The first call creates the toast; later calls change its text and show it again.
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }
}
