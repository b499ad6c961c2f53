/*
 * Clears all cookies of the app's WebViews in one call, with no callback for when the removal
 * finishes.
 */
package com.talnevio.anteater.util;

import android.webkit.CookieManager;

public class CookieUtil {

    /**
     * Drops every WebView cookie, so the next web login starts a fresh session.
     */
    public static void reset() {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
