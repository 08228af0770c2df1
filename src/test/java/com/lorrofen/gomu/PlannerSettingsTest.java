/*
 * These tests open the planner and settings tabs of a new HomeActivity through openTab and read
 * the text and icons of their list rows.
 */
package com.lorrofen.gomu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlannerSettingsTest extends AppTestBase {

    /**
     * Finds recycler_list by id across the whole activity, then waits until it holds count rows.
     */
    private RecyclerView openTab(int item, int count) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(item).performClick();
        waitFor(() -> home.findViewById(R.id.recycler_list) != null);
        RecyclerView list = home.findViewById(R.id.recycler_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void plannerListsEntriesWithTheIconOfEachMarker() throws Exception {
        RecyclerView list = openTab(R.id.navigation_planner, 3);
        assertEquals(Arrays.asList("Bought SL-009 from Siti", "Sold AL-008 to Siti", "Moved AL-006 to the north shed"),
                texts(list, R.id.planner_info));
        // The third entry, a move, expects planner_sold as well, the same icon as the sale before
        // it.
        int[] icons = {R.drawable.planner_bought, R.drawable.planner_sold, R.drawable.planner_sold};
        for (int i = 0; i < icons.length; i++) {
            ImageView thumb = row(list, i).findViewById(R.id.planner_thumb);
            assertEquals(icons[i], shadowOf(thumb.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void settingsListsTheNotifications() throws Exception {
        RecyclerView list = openTab(R.id.navigation_settings, 2);
        // The settings list shows one row per notification, read by the cow tag.
        assertEquals(Arrays.asList("SL-002", "GM-004"), texts(list, R.id.cow_tag));
    }
}
