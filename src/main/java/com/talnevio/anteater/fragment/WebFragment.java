/*
 * Loads a mail login page in a WebView built in code and hands navigation to a
 * QQWebClientWithIntercept set up with the username and password from the fragment arguments.
 * initData reads the arguments and resets cookies, initView creates the WebView, and initListener
 * configures it, picks the cached last time for this username and starts the load. logout then
 * loads the logout address with the client's sid.
 */
package com.talnevio.anteater.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talnevio.anteater.R;
import com.talnevio.anteater.fragment.base.BaseFragment;
import com.talnevio.anteater.model.EmailBoxModel;
import com.talnevio.anteater.util.CookieUtil;
import com.talnevio.anteater.util.DataCache;
import com.talnevio.anteater.util.billUtil.QQWebClientWithIntercept;

import java.util.List;

@SuppressWarnings("ConstantConditions")
public class WebFragment extends BaseFragment {
    private QQWebClientWithIntercept webClient;
    private WebView webView;
    private String username;
    private String password;

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getArguments() != null) {
            username = getArguments().getString("username");
            password = getArguments().getString("password");
        }
        CookieUtil.reset();
    }

    @Override
    protected void initView() {
        // The WebView is created from the activity, not taken from the inflated layout.
        webView = new WebView(getActivity());
    }

    @Override
    protected void initListener() {
        // The login page loads without cache and with JavaScript on, and file URLs may not read
        // other file URLs.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // Both overrides return false, so the WebView itself loads each navigated URL on old and
        // on N-and-later callbacks alike.
        webClient = new QQWebClientWithIntercept() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        };
        // lastTime starts at "0" and takes last_time from the cached mail box whose username
        // matches. If several match, the last one in the list wins; with no match or no cache it
        // stays "0".
        String lastTime = "0";
        List<EmailBoxModel> emailList = (List<EmailBoxModel>) DataCache.getInstance().getValue("MAILALLLIST");
        if (emailList != null) {
            for (EmailBoxModel emailModel : emailList) {
                lastTime = username.equals(emailModel.username) ? emailModel.last_time : lastTime;
            }
        }
        webClient.init(username, password, lastTime);
        webView.setWebViewClient(webClient);
        // Mixed-content mode exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.loadUrl("https://ui.ptlogin2.qq.com/cgi-bin/login?style=9&appid=YOUR_APP_ID&daid=4&s_url=https%3A%2F%2Fw.mail.qq.com%2Fcgi-bin%2Flogin%3Fvt%3Dpassport%26vm%3Dwsk%26delegate_url%3D%26f%3Dxhtml%26target%3D&hln_css=http%3A%2F%2Fmail.qq.com%2Fzh_CN%2Fhtmledition%2Fimages%2Flogo%2Fqqmail%2Fqqmail_logo_default_200h.png&low_login=1&hln_autologin=%E8%AE%B0%E4%BD%8F%E7%99%BB%E5%BD%95%E7%8A%B6%E6%80%81&pt_no_onekey=1");
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The page and its scripts stop with the screen.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        webView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    public void logout() {
        // Needs initListener to have run and onDestroy not yet, since both webView and webClient
        // must be set.
        webView.loadUrl("https://w.mail.qq.com/cgi-bin/logout?sid=" + webClient.sid);
    }
}
