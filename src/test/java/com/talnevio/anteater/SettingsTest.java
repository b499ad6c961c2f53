/*
 * Tests the settings screen and help screen against the stub server. They cover the reminder day
 * picker, and clearing the image cache. They also cover the version check with an update download,
 * the app-market and about rows, and logout. Dialogs and popups are reached through the AppTest
 * helpers. Results are read from toasts, the download manager shadow, started intents and the
 * session.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.rey.material.app.Dialog;
import com.talnevio.anteater.activity.AboutActivity;
import com.talnevio.anteater.activity.HelpActivity;
import com.talnevio.anteater.activity.LoginActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.SettingActivity;
import com.talnevio.anteater.session.UserSessionManager;
import com.util.StorageUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class SettingsTest extends AppTest {

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void remindDayIsChosenOrTurnedOff() {
        startMain();
        SettingActivity settings = start(SettingActivity.class);
        // A newly created user's reminder shows 3 days.
        waitFor(() -> "3天".equals(text(settings, R.id.tv_settting_day)));
        // each value sits on its own row: tapping it is tapping the row
        tap(settings.findViewById(R.id.tv_settting_day));
        ((NumberPicker) popup().getContentView().findViewById(R.id.np_daypicker)).setValue(4);
        // Picker value 4 is shown as 5 days after confirming.
        click(popup().getContentView().findViewById(R.id.tv_daypicker_confirm));
        waitFor(() -> "5天".equals(text(settings, R.id.tv_settting_day)));
        // The notification row opens the same picker; closing it turns the reminder off.
        click(settings.findViewById(R.id.ll_setting_notification));
        click(popup().getContentView().findViewById(R.id.tv_daypicker_close));
        waitFor(() -> "未开启".equals(text(settings, R.id.tv_settting_day)));
    }

    @Test
    public void cacheVersionRatingAboutAndLogout() throws Exception {
        startMain();
        // The file is written before the settings screen opens, so the cache size it computes
        // includes it.
        File cache = StorageUtil.getStorageDir(RuntimeEnvironment.getApplication(), "/Anteater/image/topic");
        try (FileOutputStream out = new FileOutputStream(new File(cache, "img.jpg"))) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        SettingActivity settings = start(SettingActivity.class);
        // the 3 MB picture, and what else the app keeps in its cache folder
        assertTrue(text(settings, R.id.tv_setting_cache).matches("3(\\.\\d+)?MB"));
        // Clearing happens at once: the toast and the deleted file are checked without waiting.
        tap(settings.findViewById(R.id.tv_setting_cache));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(cache, "img.jpg").exists());

        assertEquals("当前版本号：1.0", text(settings, R.id.tv_setting_version));
        tap(settings.findViewById(R.id.tv_setting_version));
        waitForToast("当前已是最新版本");
        // A latest version above the shown 1.0 makes the check offer an update; accepting it
        // queues one download request.
        server.appInfo.latest = "1.2";
        click(settings.findViewById(R.id.ll_setting_version));
        Dialog update = waitForDialog(Dialog.class);
        click(update.findViewById(Dialog.ACTION_POSITIVE));
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 1);

        // With checkActivities on, starting an intent no installed activity handles throws, so the
        // rating row falls back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app store on this device
        click(settings.findViewById(R.id.ll_setting_app));
        assertEquals("您的手机未安装应用市场", ShadowToast.getTextOfLatestToast());
        click(settings.findViewById(R.id.ll_setting_about));
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // Logout clears the session and returns to the main screen, which in turn sends the user
        // to login.
        click(settings.findViewById(R.id.bt_setting_loginout));
        clickInDialog("确定");
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(UserSessionManager.getInstance().isLoggedIn());
        MainActivity main = start(MainActivity.class, back);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpListsTheQuestionsAndOpensFeedback() {
        startMain();
        HelpActivity help = start(HelpActivity.class);
        ListView list = help.findViewById(R.id.lv_help);
        // The help list holds three questions, read from freshly built rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("如何添加信用卡账单？", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_helpfaq_q)).getText().toString());
        tap(withText(help.findViewById(R.id.rl_help), "意见反馈"));
        // The feedback entry opens a dialog carrying the same title.
        assertTrue(withText(waitForDialog(android.app.AlertDialog.class).getWindow().getDecorView(), "意见反馈") != null);
    }
}
