/*
 * These tests check HomeActivity's bottom navigation. Each item must bring up its fragment by tag
 * and hide the others, and a tab that was opened before is shown again rather than added again. A
 * recreated activity must keep its restored fragments, and replies that arrive after the activity
 * is destroyed must raise no toast. The main looper is idled after every click so pending fragment
 * transactions run before anything is asserted.
 */
package com.lorrofen.gomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {

    /**
     * Passes only when the tagged fragment exists and is visible and every other fragment in the
     * manager is hidden; the tag and the other fragment's tag name the failing case.
     */
    private static void assertOnScreen(HomeActivity activity, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment shown = fm.findFragmentByTag(tag);
        assertTrue(tag, shown != null && shown.isVisible());
        // The tab on screen is the only one not hidden.
        for (Fragment f : fm.getFragments()) {
            assertTrue(tag + " over " + f.getTag(), f == shown || f.isHidden());
        }
    }

    @Test
    public void eachNavigationItemBringsItsTabAndKeepsIt() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // Idling runs the first fragment commit, so home is on screen before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertOnScreen(activity, "home");

        int[] items = {R.id.navigation_on_sale, R.id.navigation_my_shed, R.id.navigation_planner,
                R.id.navigation_settings, R.id.navigation_home};
        String[] tags = {"sale", "shed", "planner", "setting", "home"};
        // Two rounds: the first round adds each tab, and the second must find each tab by tag and
        // show it again.
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < items.length; i++) {
                activity.findViewById(items[i]).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertOnScreen(activity, tags[i]);
            }
        }
        // Shown again, not added again
        assertTrue(activity.getSupportFragmentManager().getFragments().size() <= 5);

        // clickSale must show the sale tab and also check its navigation item, so the bar and the
        // shown tab agree.
        activity.clickSale();
        shadowOf(Looper.getMainLooper()).idle();
        assertOnScreen(activity, "sale");
        assertTrue(activity.navigation.getMenu().findItem(R.id.navigation_on_sale).isChecked());
        assertFalse(activity.navigation.getMenu().findItem(R.id.navigation_home).isChecked());
    }

    @Test
    public void aRecreatedActivityKeepsItsTabsAndAddsNoSecondHome() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.navigation_on_sale).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate rebuilds the activity from saved state, and the fragment manager restores the
        // home and sale fragments.
        controller.recreate();
        HomeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = activity.getSupportFragmentManager();
        // Exactly two fragments, home and sale, because only those tabs were opened; a second home
        // would make three.
        assertEquals(2, fm.getFragments().size());
        // The homeFragment field must be the restored fragment found by tag, not a new one.
        assertSame(fm.findFragmentByTag("home"), activity.homeFragment);
        assertOnScreen(activity, "sale");
        activity.findViewById(R.id.navigation_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOnScreen(activity, "home");
    }

    @Test
    public void repliesThatComeAfterTheTabsAreGoneAreDropped() throws Exception {
        // A wrong token, so that every reply would tell the user through its tab's context
        prefs.setAuthToken("not-a-token");
        // All tabs are opened and the activity destroyed inside one block synchronized on server,
        // and the replies are awaited only after that block, so they reach tabs that are already
        // gone.
        synchronized (server) {
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            for (int item : new int[]{R.id.navigation_on_sale, R.id.navigation_my_shed,
                    R.id.navigation_planner, R.id.navigation_settings}) {
                controller.get().findViewById(item).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            controller.pause().stop().destroy();
        }
        waitForReplies();
        // With the bad token, a reply handled by a live tab would have shown a toast, so zero
        // toasts means every late reply was dropped.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
