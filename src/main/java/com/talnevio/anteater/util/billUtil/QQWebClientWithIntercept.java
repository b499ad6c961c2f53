package com.talnevio.anteater.util.billUtil;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The QQ mail web login: fills in the account on the login page and keeps the session id (sid)
 * of the logged-in mailbox.
 */
public class QQWebClientWithIntercept extends WebViewClient {

    public String sid;
    protected String username;
    protected String password;
    protected String lastTime;

    public void init(String username, String password, String lastTime) {
        this.username = username;
        this.password = password;
        this.lastTime = lastTime;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String pageSid = Uri.parse(url).getQueryParameter("sid");
        if (pageSid != null) {
            sid = pageSid;
        }
    }
}
