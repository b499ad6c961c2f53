/*
 * Holds process-wide state for the app. In the main process it keeps the singleton, starts the
 * SDKs and clears image and request caches when memory runs low. It also runs one shared countdown
 * on a daemon Timer. startCountdown starts or restarts the countdown, and each one-second tick
 * lowers the count under the class lock. Ticks report to the one listener registered with
 * setCountdownListener, and they run on the Timer's thread, not the main thread.
 */
package com.talnevio.anteater;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bumptech.glide.Glide;
import com.util.channel.ChannelReader;
import com.talnevio.anteater.util.ProcessUtils;
import com.talnevio.anteater.util.ToastHelper;
import com.talnevio.anteater.util.VolleyHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class MyApplication extends Application{
    public static volatile boolean active = true;
    /**
     * Set only in onCreate of the main process, so getInstance returns null in other processes and
     * before onCreate.
     */
    private static MyApplication instance;
    /**
     * Zero means idle. The value is kept across restarts, so calling start while a count runs
     * resumes it rather than resetting it to 60.
     */
    public static int countdown = 0; // 倒计时秒数
    /**
     * Null when no countdown runs. It is replaced on every start and cleared at zero, and ticks
     * compare against it to notice that their timer was replaced.
     */
    private static Timer countdownTimer;
    private static CountdownListener countdownListener;

    public static final MyApplication getInstance(){
        return instance;
    }

    /**
     * Replaces the single listener and pushes the current value at once, so a screen attached at
     * 42 shows 42 without waiting for a tick. Passing null detaches it.
     */
    public static void setCountdownListener(CountdownListener countdownListener) {
        MyApplication.countdownListener = countdownListener;
        if(countdownListener!=null) {
            countdownListener.onTick(countdown);
        }
    }

    /**
     * Starting from idle sets 60. A call at 42 keeps 42 and reschedules, and the immediate first
     * tick gives 41, 40 and so on. The old timer is cancelled and its queued ticks exit through
     * the check below.
     */
    public static synchronized void startCountdown() {
        if(countdown == 0)  countdown = 60;

        if (countdownTimer == null)
            countdownTimer = new Timer(true);
        else{
            countdownTimer.cancel();
            countdownTimer = new Timer(true);
        }
        final Timer timer = countdownTimer;
        // The first run has no delay, so the count drops immediately: 60 becomes 59 right after
        // start, then falls by one every 1000 ms. Ticks and restarts take turns on the class lock.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (MyApplication.class) {
                    // A tick that waited while a restart replaced its timer stops here.
                    if (countdownTimer != timer) {
                        cancel();
                        return;
                    }
                    countdown--;
                    if(countdownListener!=null) {
                        countdownListener.onTick(countdown);
                    }

                    // At zero both the task and the timer are cancelled and the field is cleared,
                    // leaving the state idle so the next start begins at 60 again.
                    if (countdown == 0) {
                        cancel();
                        if(countdownTimer!=null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                    }
                }
            }
        }, 0, 1000);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Drops cached request data and Glide's in-memory images when the system reports low
        // memory.
        VolleyHelper.clearCache();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onCreate() {
        // Nothing runs outside the main process, so instance stays null and no SDK starts there.
        if (ProcessUtils.isMainProcess(this)) {
            super.onCreate();
            instance = this;
            initSdks();
        }
    }

    private void initSdks() {
        //友盟相关
        String channel = ChannelReader.getChannel(this);
        // Analytics start only when a channel can be read. A null or empty channel skips them.
        if (!TextUtils.isEmpty(channel)) {
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APPKEY", channel));
        }

        ToastHelper.init(this); // 初始化Toast
        FeedbackAPI.initAnnoy(this, "YOUR_FEEDBACK_APPKEY"); //阿里百川
    }

    public interface CountdownListener {
        void onTick(int countdown);
    }
}
