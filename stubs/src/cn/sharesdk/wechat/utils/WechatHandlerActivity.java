// Stand-in for ShareSDK (not served by any registry): the activity WeChat calls back; here it
// closes at once.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent from WeChat is never read, where ShareSDK's activity passes WeChat's reply on
        // to the sharing code.
        finish();
    }
}
