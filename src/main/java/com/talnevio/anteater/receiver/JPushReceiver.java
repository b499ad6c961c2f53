/*
 * Receives JPush broadcasts, logs the notification title, alert text and extra payload from the
 * intent's extras, then branches on the intent action. The registration, custom-message and
 * notification-received actions are only logged, as are unknown actions. Only the
 * notification-opened action does more: it forwards the extra payload string to MainActivity. The
 * NotificationManager is looked up on the first broadcast this receiver instance handles and kept
 * in a field.
 */
package com.talnevio.anteater.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.talnevio.anteater.activity.MainActivity;
import com.util.log.Logger;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushReceiver";
    private NotificationManager nm;


    @Override
    public void onReceive(Context context, Intent intent) {
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        Logger.log(TAG, " title : " + bundle
                .getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
        Logger.log(TAG, "message : " + bundle.getString(JPushInterface.EXTRA_ALERT));
        Logger.log(TAG, "extras : " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        // All three logs above run before this dispatch, for every action, including unknown ones.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Logger.log(TAG, "JPush用户注册成功");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logger.log(TAG, "接受到推送下来的自定义消息");

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logger.log(TAG, "接受到推送下来的通知");

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.log(TAG, "用户点击打开了通知");
            // This is the only branch that starts an activity.
            openNotification(context, bundle);

        } else {
            Logger.log(TAG, "Unhandled intent - " + intent.getAction());
        }
    }


    private void openNotification(Context context, Bundle bundle) {
        // The extra string is passed on as is under "ACTION_PUSH_HANDLER", so reading its contents
        // is left to MainActivity.
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        Intent mIntent = new Intent();
        mIntent.setClass(context, MainActivity.class);
        // NEW_TASK is needed because a receiver's context is not an activity. CLEAR_TOP finishes
        // any activities above an existing MainActivity in its task.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("ACTION_PUSH_HANDLER", extra);
        context.startActivity(mIntent);
    }
}
