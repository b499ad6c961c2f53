// Stand-in for ShareSDK (not served by any registry).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * ShareSDK's WechatMoments is itself a Platform; this class is not, and keeps only the name and
 * ShareParams.
 */
public class WechatMoments {

    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Platform.ShareParams {
    }
}
