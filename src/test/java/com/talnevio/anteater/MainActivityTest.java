/*
 * Tests the main activity's five tabs. Each tab is selected by selectTab, by clicking its bottom
 * radio button, or by the ACTION_MAIN_TAB extra at start. The test checks the title shown and
 * which fragment is visible. With no logged-in user, the activity must redirect to login.
 */
package com.talnevio.anteater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.talnevio.anteater.activity.MainActivity;
import com.talnevio.anteater.fragment.CardFragment;
import com.talnevio.anteater.fragment.HomeFragment;
import com.talnevio.anteater.fragment.LoanFragment;
import com.talnevio.anteater.fragment.MyFragment;
import com.talnevio.anteater.fragment.TopicFragment;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString();
    }

    /**
     * Only fragments whose package matches the expected class's package are checked, so other
     * fragments are ignored. Each must be visible exactly when it is the expected class, and a
     * failure names the fragment's simple name.
     */
    private static void assertShown(MainActivity activity, Class<? extends Fragment> shown) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getPackage() == shown.getPackage()) assertEquals(fragment.getClass().getSimpleName(), fragment.getClass() == shown, !fragment.isHidden());
        }
    }

    @Test
    public void tabsSwitchInPlaceWithTheirTitles() {
        loginDemoUser();
        MainActivity activity = start(MainActivity.class);
        assertEquals("账单日", title(activity));
        assertShown(activity, HomeFragment.class);
        activity.selectTab(1);
        assertEquals("办卡", title(activity));
        assertShown(activity, CardFragment.class);
        // rb_main_2 and rb_main_4 select tabs 2 and 4, the same indexes selectTab uses: 0 home, 1
        // card, 2 loan, 3 topic, 4 my.
        click(activity.findViewById(R.id.rb_main_2));
        assertEquals(2, activity.currentTab);
        assertEquals("贷款", title(activity));
        click(activity.findViewById(R.id.rb_main_4));
        assertEquals("我的", title(activity));
        assertShown(activity, MyFragment.class);
        activity.selectTab(3);
        assertEquals("钱社", title(activity));
        assertShown(activity, TopicFragment.class);
    }

    @Test
    public void theTabExtraSelectsTheTab() {
        loginDemoUser();
        // Extra value 2 opens on the loan tab directly, without a selectTab call.
        MainActivity activity = start(MainActivity.class, new Intent().putExtra("ACTION_MAIN_TAB", 2));
        assertEquals("贷款", title(activity));
        assertShown(activity, LoanFragment.class);
    }

    @Test
    public void aLoggedOutUserIsSentToLogin() {
        // No user is logged in here, so the activity finishes during creation, starts login, and
        // reports no unread message.
        MainActivity activity = start(MainActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals("com.talnevio.anteater.activity.LoginActivity", started(activity).getComponent().getClassName());
        assertFalse(activity.hasUnreadMessage());
    }
}
