/*
 * Tests how an error status from the stub server sends the app to its service-error screen.
 * `server.setDown` switches the status on. The app then restarts its current screen with an
 * intent, which the test waits for on the application shadow and delivers through newIntent. That
 * screen must then start ServiceErrorActivity. The error screen needs two back presses to exit.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.ServiceErrorActivity;
import com.talnevio.anteater.activity.WelcomeActivity;
import com.talnevio.anteater.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ServiceErrorTest extends AppTest {

    private static Intent nextAppStart() {
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void anErrorStatusAtStartOpensTheErrorScreenAndBackTwiceExits() {
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("GUIDE_IS_DONE", true);
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putInt("VERSION_CODE", 1);
        server.setDown(true);
        ActivityController<WelcomeActivity> welcome = build(WelcomeActivity.class, new Intent());
        // The failed startup request makes the app restart the welcome screen carrying
        // ACTION_SERVICE_ERROR.
        Intent error = nextAppStart();
        assertEquals(WelcomeActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getBooleanExtra("ACTION_SERVICE_ERROR", false));
        // Delivered through newIntent, that extra makes the welcome screen open the error screen
        // and finish.
        welcome.newIntent(error);
        assertEquals(ServiceErrorActivity.class.getName(), started(welcome.get()).getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());

        ServiceErrorActivity screen = start(ServiceErrorActivity.class);
        // The first back press only shows the exit tip; the second finishes and clears
        // MyApplication.active.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(MyApplication.active);
    }

    @Test
    public void anErrorStatusOnTheMainScreenGoesThroughIt() {
        loginDemoUser();
        ActivityController<MainActivity> main = build(MainActivity.class, new Intent());
        // The server goes down only after the main screen is built, so it is the loan tab's
        // request that fails.
        server.setDown(true);
        main.get().selectTab(2);
        Intent error = nextAppStart();
        assertEquals(MainActivity.class.getName(), error.getComponent().getClassName());
        // The error intent goes to the existing main activity, which marks the service error and
        // opens the error screen.
        main.newIntent(error);
        assertTrue(main.get().isServiceError());
        assertEquals(ServiceErrorActivity.class.getName(), started(main.get()).getComponent().getClassName());
    }
}
