/*
 * openAction ignores its WebView argument, which the bridge always passes first, and posts the
 * action code on RxBus wrapped in a WebUrlModel. The method returns nothing, so the page's prompt
 * gets back the text "null".
 */
package com.talnevio.anteater.util.billUtil;

import android.webkit.WebView;

import com.rxbus.RxBus;
import com.talnevio.anteater.model.WebUrlModel;

/**
 * What a page may call through the "anteaterandroid" bridge (see QQWebChromeClient).
 */
public class JsToJava {

    /**
     * Asks the app to carry out one of ActionRouter's action codes.
     */
    public static void openAction(WebView webView, int action) {
        RxBus.getInstance().post(new WebUrlModel(action));
    }
}
