/*
 * Sends analytics events to the platform chosen by the platform field, which the private
 * constructor always sets to 0, so every call goes to Umeng's MobclickAgent with the application
 * instance as context. getInstance builds a new tracker on each call rather than sharing one.
 * Exceptions from the SDK are caught and printed, so they do not reach the caller.
 */
package com.talnevio.anteater.util;

import com.talnevio.anteater.MyApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * @description 事件追踪，默认使用友盟方式。
 */
public class EventTracker {

    /**
     * 平台，0为友盟
     */
    private final int platform;

    private EventTracker() {
        platform = 0;
    }

    public static EventTracker getInstance() {
        return new EventTracker();
    }

    public void trackEvent(String event) {
        try {
            switch (platform) {
                case 0:
                    MobclickAgent.onEvent(MyApplication.getInstance(), event);
                    break;
                // Any other platform value drops the event.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackEventWithData(String event, Map<String, String> data, int duration) {
        try {
            switch (platform) {
                case 0:
                    // duration is passed as the event's numeric value together with the string
                    // map.
                    MobclickAgent.onEventValue(MyApplication.getInstance(), event, data, duration);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
