/*
 * Drives a WebView through the QQ mail web login for the account given to init. Each finished page
 * is checked in order: first for a sid query parameter, then for an error parameter. Otherwise,
 * the first such page gets the credentials filled into its first form and submitted. init must run
 * before the login page loads, since the filled values and the posted model come from its fields.
 */
package com.talnevio.anteater.util.billUtil;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rxbus.RxBus;
import com.talnevio.anteater.model.QQWebModel;

import org.json.JSONObject;

/**
 * The QQ mail web login: fills in the account on the login page and submits it once; a page with
 * a session id (sid) means the mailbox is logged in, and it is posted on the bus as a QQWebModel
 * with status 3 (cookie and sid); a page marked error is posted with status 1.
 */
public class QQWebClientWithIntercept extends WebViewClient {

    public String sid;
    protected String username;
    protected String password;
    protected String lastTime;
    private boolean submitted;

    public void init(String username, String password, String lastTime) {
        this.username = username;
        this.password = password;
        this.lastTime = lastTime;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Uri uri = Uri.parse(url);
        String pageSid = uri.getQueryParameter("sid");
        if (pageSid != null) {
            // Every page with a sid posts again, so one login can post several status 3 models.
            sid = pageSid;
            QQWebModel model = new QQWebModel(3, url, "qq", username, password, null, null, lastTime);
            model.sid = sid;
            model.cookie = CookieManager.getInstance().getCookie(url);
            RxBus.getInstance().post(model);
        } else if (uri.getQueryParameter("error") != null) {
            RxBus.getInstance().post(new QQWebModel(1));
        } else if (!submitted) {
            submitted = true;
            // JSONObject.quote turns each value into a quoted JavaScript string with quotes and
            // backslashes escaped, so an apostrophe or quote in the password does not break the
            // script.
            view.loadUrl("javascript:(function(){var f=document.forms[0];f.u.value=" + JSONObject.quote(username)
                    + ";f.p.value=" + JSONObject.quote(password) + ";f.submit();})()");
        }
    }
}
