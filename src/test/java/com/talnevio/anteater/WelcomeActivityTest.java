package com.talnevio.anteater;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talnevio.anteater.activity.WelcomeActivity;
import com.talnevio.anteater.fragment.GuideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstStartShowsTheGuide() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GuideFragment);
    }
}
