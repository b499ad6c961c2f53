/*
 * Sends a ShareContentModel to one of four ShareSDK platforms: Sina Weibo, QZone, WeChat chat or
 * WeChat Moments. Each method builds that platform's ShareParams and escapes every "%" in the
 * content through TextHelper.encodeOccurrences. It then attaches the app logo decoded from
 * resources, registers the shared listener and calls share. The listener reports the outcome as a
 * toast through ToastHelper, so ToastHelper.init must already have run.
 */
package com.talnevio.anteater.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.talnevio.anteater.R;
import com.talnevio.anteater.model.ShareContentModel;

import java.util.HashMap;

public class ShareHelper {
    private Context context;

    public ShareHelper(Context context) {
        this.context = context;
    }

    public void shareToSinaWeibo(ShareContentModel model) {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // Weibo gets no separate link field, so the URL is appended straight after the escaped
        // content; content "50% off" with url "u" becomes "50%25 offu".
        sp.setText(TextHelper.encodeOccurrences(model.content, "%") + model.url);
        sp.setImageData(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo));
        Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);

        sina.setPlatformActionListener(listener); // 设置分享事件回调
        sina.share(sp);
    }

    public void shareToQZone(ShareContentModel model) {
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(model.title);
        sp.setTitleUrl(model.url); // 标题的超链接
        sp.setText(TextHelper.encodeOccurrences(model.content, "%"));
        // QZone's site label is a fixed string rather than anything taken from the model.
        sp.setSite("账单日");
        sp.setImageData(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo));

        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(listener); // 设置分享事件回调
        qzone.share(sp);
    }

    public void shareToWechat(ShareContentModel model) {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setTitle(model.title);
        // The share is sent as the web page type, which uses the url set below.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setText(TextHelper.encodeOccurrences(model.content, "%"));
        sp.setImageData(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo));
        sp.setUrl(model.url);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(listener); // 设置分享事件回调
        wechat.share(sp);
    }

    public void shareToWechatMoments(ShareContentModel model) {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        // Moments takes the escaped content as its title instead of model.title.
        sp.setTitle(TextHelper.encodeOccurrences(model.content, "%"));
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setText(TextHelper.encodeOccurrences(model.content, "%"));
        sp.setImageData(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo));
        sp.setUrl(model.url);

        Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
        wechatMoments.setPlatformActionListener(listener); // 设置分享事件回调
        wechatMoments.share(sp);
    }

    /**
     * Every share method registers this same object; each callback only shows a short success,
     * failure or cancel toast and ignores the platform, action code and result data.
     */
    PlatformActionListener listener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ToastHelper.getInstance().showToast("分享成功");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastHelper.getInstance().showToast("分享失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastHelper.getInstance().showToast("分享取消");
        }
    };
}
