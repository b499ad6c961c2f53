/*
 * Runs WelcomeActivity's start-up decisions against the stub server that AppTest exposes as
 * server. The cases are login or the main screen depending on the token, and the optional and
 * forced update dialogs from the version check. Each test starts the activity, then waits through
 * AppTest's helpers for the next started intent or the newest dialog before asserting. Without the
 * @Before step the activity would show the guide instead.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rey.material.app.Dialog;

import com.talnevio.anteater.activity.LoginActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.WelcomeActivity;
import com.talnevio.anteater.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartFlowTest extends AppTest {

    @Before
    public void guideDone() {
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        // GUIDE_IS_DONE together with VERSION_CODE 1, the code WelcomeActivity itself stores (see
        // WelcomeActivityTest), skips the guide; with 0 it would be shown again.
        prefs.putBoolean("GUIDE_IS_DONE", true);
        prefs.putInt("VERSION_CODE", 1);
    }

    @Test
    public void withoutTokenGoesToLogin() {
        WelcomeActivity activity = start(WelcomeActivity.class);
        Intent next = waitForStart(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void optionalUpdateCanBeSkipped() {
        // AppInfo reports updateStatus as mode only when the client's version compares below
        // latest, so 1.1 with mode 1 yields an optional update.
        server.appInfo.latest = "1.1";
        server.appInfo.mode = 1;
        WelcomeActivity activity = start(WelcomeActivity.class);
        Dialog dialog = waitForDialog(Dialog.class);
        assertEquals("去更新", ((TextView) dialog.findViewById(Dialog.ACTION_POSITIVE)).getText().toString());
        // Declining the optional update lets the flow continue, and with no token it ends at
        // login.
        click(dialog.findViewById(Dialog.ACTION_NEGATIVE));
        assertEquals(LoginActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOnlyDownloads() {
        server.appInfo.latest = "2.0";
        server.appInfo.mode = 2;
        start(WelcomeActivity.class);
        Dialog dialog = waitForDialog(Dialog.class);
        // In forced mode the skip button is hidden, so downloading is the only way on.
        assertNotEquals(View.VISIBLE, dialog.findViewById(Dialog.ACTION_NEGATIVE).getVisibility());
        click(dialog.findViewById(Dialog.ACTION_POSITIVE));
        // A newer dialog holding dialog_progress must replace the update dialog before the
        // download request is checked.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress) != null);
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // AppInfo builds the url as /download/anteater-<latest>.apk, so latest 2.0 gives this
        // path.
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString().endsWith("/download/anteater-2.0.apk"));
    }

    @Test
    public void withValidTokenGoesToMain() {
        loginDemoUser();
        WelcomeActivity activity = start(WelcomeActivity.class);
        Intent next = waitForStart(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
