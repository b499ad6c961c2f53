// Stand-in for ShareSDK (not served by any registry).
package cn.sharesdk.framework;

public class ShareSDK {

    /**
     * Any name gives a new Platform here, where ShareSDK gives null for a platform it does not
     * have.
     */
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
