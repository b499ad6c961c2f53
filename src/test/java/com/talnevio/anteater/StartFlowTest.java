package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.talnevio.anteater.activity.LoginActivity;
import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.activity.WelcomeActivity;
import com.talnevio.anteater.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartFlowTest extends AppTest {

    @Before
    public void guideDone() {
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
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
    public void withValidTokenGoesToMain() {
        loginDemoUser();
        WelcomeActivity activity = start(WelcomeActivity.class);
        Intent next = waitForStart(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
