/*
 * These tests cover the home tab: its open-sales and newest-cows lists and the screens their cards
 * open, and the news, events and careers pages that home buttons open in SubPageActivity. A fresh
 * HomeActivity is built before each test. loaded and page wait until a list holds an expected
 * number of rows before reading it, so those counts must match the data behind the replies.
 */
package com.lorrofen.gomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrofen.gomu.homeSubPage.EventsDetailActivity;
import com.lorrofen.gomu.homeSubPage.NewsDetailActivity;
import com.lorrofen.gomu.homeSubPage.SubPageActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {
    private HomeActivity home;

    @Before
    public void openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Waits until the list has an adapter holding exactly count rows, so the reads that follow
     * never see a list that is only partly loaded.
     */
    private static RecyclerView loaded(Activity activity, int id, int count) throws Exception {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * Takes a View rather than an activity, so detail screens pass their decor view and list rows
     * pass themselves.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a home button, takes the SubPageActivity it started and waits for that page's
     * recycler_list to hold count rows.
     */
    private SubPageActivity page(int button, int count) throws Exception {
        home.findViewById(button).performClick();
        SubPageActivity page = next(home, SubPageActivity.class);
        loaded(page, R.id.recycler_list, count);
        return page;
    }

    @Test
    public void homeShowsOpenSalesAndNewestCows() throws Exception {
        RecyclerView sales = loaded(home, R.id.recycler_home_sales, 2);
        RecyclerView cows = loaded(home, R.id.recycler_home_cows, 5);
        assertEquals(Arrays.asList("Two Kedah calves", "Breeding heifer"), texts(sales, R.id.text_info));
        // Only the first and newest cow is checked: GM-004.
        assertEquals("GM-004", texts(cows, R.id.text_info).get(0));
        // The view that showed row 1 is reused for row 0, GM-004, and must show the Gomu icon
        // again.
        assertEquals(View.VISIBLE, recycled(cows, 1, 0).findViewById(R.id.gomu_cow).getVisibility());

        // A sale card opens CowBulkActivity and a cow card opens CowInfoActivity.
        row(sales, 1).findViewById(R.id.card_item).performClick();
        next(home, CowBulkActivity.class);
        row(cows, 0).findViewById(R.id.card_item).performClick();
        CowInfoActivity cow = next(home, CowInfoActivity.class);
        // Three whole years with zero months read "3 year/s"; the month part appears only when it
        // is nonzero, as ShedTest's age cases show.
        assertEquals("3 year/s", text(cow.getWindow().getDecorView(), R.id.cow_age));
        assertEquals(View.VISIBLE, cow.findViewById(R.id.add_cart_btn).getVisibility());

        // see_all switches to the sale tab and checks its navigation item.
        home.findViewById(R.id.see_all).performClick();
        waitFor(() -> home.saleFragment.isVisible());
        assertTrue(home.navigation.getMenu().findItem(R.id.navigation_on_sale).isChecked());
    }

    @Test
    public void newsListsAndOpensAnItem() throws Exception {
        RecyclerView list = page(R.id.news_button, 2).findViewById(R.id.recycler_list);
        assertEquals(Arrays.asList("Cattle health day", "New market rules"), texts(list, R.id.new_title));
        // Dates carry the "Date Posted : " prefix and are written day/month/year.
        assertEquals("Date Posted : 10/12/2026", texts(list, R.id.new_date).get(0));
        row(list, 1).findViewById(R.id.list_card).performClick();
        // The row's context is the SubPageActivity, so the started detail screen is read from that
        // page, not from home.
        NewsDetailActivity detail = next((Activity) list.getContext(), NewsDetailActivity.class);
        assertEquals("New market rules", text(detail.getWindow().getDecorView(), R.id.detail_title));
        assertEquals("Every cow on sale now shows its weight.", text(detail.getWindow().getDecorView(), R.id.detail_info));
    }

    @Test
    public void eventsListOpenAndDialTheOrganiser() throws Exception {
        SubPageActivity page = page(R.id.events_button, 2);
        RecyclerView list = page.findViewById(R.id.recycler_list);
        View first = row(list, 0);
        // The event date is split into day, month name and year across three views.
        assertEquals("20", text(first, R.id.event_day));
        assertEquals("January", text(first, R.id.event_month));
        assertEquals("2027", text(first, R.id.event_year));

        first.findViewById(R.id.event_detail_btn).performClick();
        EventsDetailActivity detail = next(page, EventsDetailActivity.class);
        assertTrue(text(detail.getWindow().getDecorView(), R.id.detail_place).contains("Alor Setar"));

        first.findViewById(R.id.event_contact_btn).performClick();
        // The contact button starts a dial intent with a tel: URI for the organiser's number.
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0123456789", dial.getDataString());
        // The second event's contact button shows the toast "Phone : null".
        row(list, 1).findViewById(R.id.event_contact_btn).performClick();
        assertEquals("Phone : null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void careersListWithIconsAndShowTheirText() throws Exception {
        RecyclerView list = page(R.id.careers_button, 2).findViewById(R.id.recycler_list);
        View field = row(list, 0);
        // Icons are compared by the resource each drawable was created from, so field 0 and field
        // 1 get different images.
        assertEquals(R.drawable.jobs_butcher,
                shadowOf(((ImageView) field.findViewById(R.id.career_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.jobs_system,
                shadowOf(((ImageView) row(list, 1).findViewById(R.id.career_icon)).getDrawable()).getCreatedFromResId());
        field.findViewById(R.id.career_btn).performClick();
        // career_btn opens a dialog whose message is the career's text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Visit farms and check the cows we list.", message.getText().toString());
    }
}
