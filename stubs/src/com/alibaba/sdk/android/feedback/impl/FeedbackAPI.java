// Stand-in for the Alibaba feedback SDK (not served by any registry): the feedback screen is a
// dialog with a text box; what is sent is written to the log.
package com.alibaba.sdk.android.feedback.impl;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class FeedbackAPI {

    public static Context mContext;

    /**
     * Only the application is kept; the appKey is not used, though the SDK needs it to reach its
     * feedback service.
     */
    public static void initAnnoy(Application application, String appKey) {
        mContext = application;
    }

    public static void openFeedbackActivity(Context context) {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("意见反馈")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("FeedbackAPI", "feedback: " + input.getText());
                    }
                })
                .show();
    }
}
