// Stand-in for ShareSDK (not served by any registry).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * ShareSDK's Wechat is itself a Platform; this class is not, and keeps only the name and
 * ShareParams.
 */
public class Wechat {

    public static final String NAME = "Wechat";

    public static class ShareParams extends Platform.ShareParams {
    }
}
