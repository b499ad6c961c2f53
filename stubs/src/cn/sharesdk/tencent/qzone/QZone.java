// Stand-in for ShareSDK (not served by any registry).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/**
 * ShareSDK's QZone is itself a Platform; this class is not, and keeps only the name and
 * ShareParams.
 */
public class QZone {

    public static final String NAME = "QZone";

    public static class ShareParams extends Platform.ShareParams {
    }
}
