package com.talnevio.anteater;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talnevio.anteater.activity.WelcomeActivity;
import com.talnevio.anteater.fragment.GuideFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void firstStartShowsTheGuide() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GuideFragment);
    }
}
