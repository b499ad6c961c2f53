/*
 * Checks when WelcomeActivity shows GuideFragment: on a first start with empty preferences, and
 * again when the stored VERSION_CODE is older. Paging to the last guide page reveals the button
 * that swaps in WelcomeFragment and records GUIDE_IS_DONE.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.talnevio.anteater.activity.WelcomeActivity;
import com.talnevio.anteater.fragment.GuideFragment;
import com.talnevio.anteater.fragment.WelcomeFragment;
import com.talnevio.anteater.util.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void firstStartShowsTheGuideUntilItsLastPage() {
        // Fails early if Robolectric built an Application other than MyApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        WelcomeActivity activity = start(WelcomeActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GuideFragment);
        ViewPager pager = activity.findViewById(R.id.fra_guide_viewPager);
        View next = activity.findViewById(R.id.fra_guide_btn);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.GONE, next.getVisibility());
        // Index 4 is the last of the five pages; only there does the button become visible.
        pager.setCurrentItem(4);
        assertEquals(View.VISIBLE, next.getVisibility());
        click(next);
        // The fragment swap is awaited rather than checked at once, because it may not have
        // happened when click returns.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WelcomeFragment);
        assertTrue(PreferenceHelper.getInstance(activity).getBoolean("GUIDE_IS_DONE", false));
    }

    @Test
    public void aNewVersionShowsTheGuideAgain() {
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        prefs.putBoolean("GUIDE_IS_DONE", true);
        prefs.putInt("VERSION_CODE", 0);
        WelcomeActivity activity = start(WelcomeActivity.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof GuideFragment);
        // Starting the activity shows the guide again and raises the stored code to 1, even though
        // GUIDE_IS_DONE was already true.
        assertEquals(1, prefs.getInt("VERSION_CODE", 0));
    }
}
