/*
 * These tests cover the my-shed tab. The buy page holds booked, owned and bulk lists, the sell
 * page holds on-sale, waiting and sold lists, empty lists show blank views, and repeated refreshes
 * must not duplicate rows. The last test checks the age text that cows carry on each screen.
 * openShed builds a new HomeActivity, opens the shed and waits for one list to reach a count; the
 * other helpers read from the home it stores, so openShed must run first in each test. The auth
 * token picks the account whose lists load, as the "token-gomu" case shows.
 */
package com.lorrofen.gomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorrofen.gomu.fragment.shed.BuyFragment;
import com.lorrofen.gomu.fragment.shed.SellFragment;
import com.lorrofen.gomu.model.CowModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShedTest extends AppTestBase {
    private HomeActivity home;

    private RecyclerView openShed(int list, int count) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_my_shed).performClick();
        waitFor(() -> home.findViewById(list) != null);
        RecyclerView recycler = home.findViewById(list);
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count);
        return recycler;
    }

    /**
     * Waits only for an adapter, not for a count, so it suits lists whose row count is not passed
     * in.
     */
    private List<String> loaded(int list) throws Exception {
        RecyclerView recycler = home.findViewById(list);
        waitFor(() -> recycler.getAdapter() != null);
        return texts(recycler, R.id.text_info);
    }

    /**
     * Returns the visibility of any view by id; the tests use it on the blank views of the lists.
     */
    private int blank(int id) {
        return home.findViewById(id).getVisibility();
    }

    // The cow that a card of a shed list hands to the screen it opens
    private CowModel open(RecyclerView list, int position) {
        // Clicks the card, then reads the CowModel parcelled into the intent that was started,
        // without building the target screen.
        row(list, position).findViewById(R.id.card_item).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Parcels.unwrap(intent.getParcelableExtra("model"));
    }

    @Test
    public void buyShowsBookedOwnedAndLockedSales() throws Exception {
        RecyclerView bought = openShed(R.id.recycler_buy_bought, 1);
        assertEquals(Arrays.asList("SL-009"), texts(bought, R.id.text_info));
        assertEquals(Arrays.asList("AL-006"), loaded(R.id.recycler_buy_shed));
        RecyclerView combo = home.findViewById(R.id.recycler_buy_combo);
        assertEquals(Arrays.asList("Young bull"), loaded(R.id.recycler_buy_combo));
        // An owned cow shows "READY TO SELL" where other cards show a price.
        assertEquals("READY TO SELL", ((TextView) row(home.findViewById(R.id.recycler_buy_shed), 0)
                .findViewById(R.id.text_price)).getText().toString());
        // The booked list has a row, so its blank view is GONE.
        assertEquals(View.GONE, blank(R.id.recycler_buy_bought_blank));

        row(bought, 0).findViewById(R.id.card_item).performClick();
        next(home, CowInfoActivity.class);
        row(combo, 0).findViewById(R.id.card_item).performClick();
        CowBulkActivity bulk = next(home, CowBulkActivity.class);
        // A bulk sale opened from the buy page offers the seller's bank account.
        assertEquals("VIEW SELLER'S BANK ACCOUNT", ((TextView) bulk.findViewById(R.id.bulk_btn)).getText().toString());

        // A second pull while the first one's loads are under way
        SwipeRefreshLayout swipe = home.findViewById(R.id.swiperefresh);
        swipe.setRefreshing(true);
        // BuyFragment is the first child fragment of the shed tab, and SellFragment is the second.
        BuyFragment buy = (BuyFragment) home.shedFragment.getChildFragmentManager().getFragments().get(0);
        // Two refreshes back to back. After all replies the spinner must be off and each list must
        // hold its rows once, not twice.
        buy.onRefresh();
        buy.onRefresh();
        waitForReplies();
        assertFalse(swipe.isRefreshing());
        assertEquals(Arrays.asList("SL-009"), texts(bought, R.id.text_info));
        assertEquals(Arrays.asList("AL-006"), loaded(R.id.recycler_buy_shed));
        assertEquals(Arrays.asList("Young bull"), loaded(R.id.recycler_buy_combo));
    }

    @Test
    public void emptyListsShowTheirBlankViews() throws Exception {
        // Another account, whose booked, bulk, sold and waiting lists are empty while its shed
        // holds two cows.
        prefs.setAuthToken("token-gomu");
        openShed(R.id.recycler_buy_shed, 2);
        waitFor(() -> blank(R.id.recycler_buy_bought_blank) == View.VISIBLE
                && blank(R.id.recycler_buy_combo_blank) == View.VISIBLE
                && blank(R.id.recycler_sell_sold_blank) == View.VISIBLE
                && blank(R.id.recycler_sell_trade_blank) == View.VISIBLE);
        // A list that has rows keeps its blank view GONE.
        assertEquals(View.GONE, blank(R.id.recycler_buy_shed_blank));
        assertEquals(Arrays.asList("GM-001", "GM-004"), loaded(R.id.recycler_sell_selling));
        assertEquals(View.GONE, blank(R.id.recycler_sell_selling_blank));
    }

    @Test
    public void sellShowsOnSaleWaitingAndSold() throws Exception {
        openShed(R.id.recycler_sell_selling, 1);
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting tab 1 moves the pager to the sell page.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
        assertEquals(Arrays.asList("AL-005"), loaded(R.id.recycler_sell_selling));
        assertEquals(Arrays.asList("AL-007"), loaded(R.id.recycler_sell_sold));
        assertEquals(Arrays.asList("AL-008"), loaded(R.id.recycler_sell_trade));
        assertEquals(View.GONE, blank(R.id.recycler_sell_selling_blank));

        // The sell page loads three lists, and a double refresh must leave one copy of each list's
        // rows.
        SellFragment sell = (SellFragment) home.shedFragment.getChildFragmentManager().getFragments().get(1);
        sell.onRefresh();
        sell.onRefresh();
        waitForReplies();
        assertEquals(Arrays.asList("AL-005"), loaded(R.id.recycler_sell_selling));
        assertEquals(Arrays.asList("AL-007"), loaded(R.id.recycler_sell_sold));
        assertEquals(Arrays.asList("AL-008"), loaded(R.id.recycler_sell_trade));
    }

    @Test
    public void theAgeTextKeepsEveryNonzeroPart() throws Exception {
        // {2, 0, 0} in the shed and {4, 1, 0} among the sold
        RecyclerView shed = openShed(R.id.recycler_buy_shed, 1);
        // {2, 0, 0} gives "2 year/s": the zero month part is left out.
        assertEquals("2 year/s", open(shed, 0).getAge());
        RecyclerView sold = home.findViewById(R.id.recycler_sell_trade);
        waitFor(() -> sold.getAdapter() != null);
        // {4, 1, 0} keeps both nonzero parts, years first.
        assertEquals("4 year/s 1 month/s", open(sold, 0).getAge());
        // {1, 1, 0} booked, {1, 0, 0} on sale and {1, 2, 0} waiting for payment
        loaded(R.id.recycler_buy_bought);
        assertEquals("1 year/s 1 month/s", open(home.findViewById(R.id.recycler_buy_bought), 0).getAge());
        loaded(R.id.recycler_sell_selling);
        assertEquals("1 year/s", open(home.findViewById(R.id.recycler_sell_selling), 0).getAge());
        loaded(R.id.recycler_sell_sold);
        assertEquals("1 year/s 2 month/s", open(home.findViewById(R.id.recycler_sell_sold), 0).getAge());

        // {1, 6, 0} in the cart
        CowModel cow = new CowModel();
        cow.setId(2);
        Intent info = new Intent(RuntimeEnvironment.getApplication(), CowInfoActivity.class).putExtra("model", Parcels.wrap(cow));
        // addToCart is called directly, not through the button, and the test then waits for the
        // cart marker.
        Robolectric.buildActivity(CowInfoActivity.class, info).setup().get().addToCart();
        waitFor(() -> "add".equals(prefs.getCart()));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView cartList = cart.findViewById(R.id.recycler_cart);
        waitFor(() -> cartList.getAdapter() != null && cartList.getAdapter().getItemCount() == 1);
        // The cart row shows the age of cow 2 as "1 year/s 6 month/s".
        assertEquals(Collections.singletonList("1 year/s 6 month/s"), texts(cartList, R.id.cow_age));

        // {2, 6, 0} in bulk sale 2
        CowModel sale = new CowModel();
        sale.setId(2);
        Intent bulkIntent = new Intent(RuntimeEnvironment.getApplication(), CowBulkActivity.class).putExtra("model", Parcels.wrap(sale));
        // Bulk sale 2 is opened from a model that holds only its id.
        CowBulkActivity bulk = Robolectric.buildActivity(CowBulkActivity.class, bulkIntent).setup().get();
        RecyclerView bulkList = bulk.findViewById(R.id.recycler_bulk);
        waitFor(() -> bulkList.getAdapter() != null);
        // The bulk list's single cow reads "2 year/s 6 month/s".
        assertEquals(Collections.singletonList("2 year/s 6 month/s"), texts(bulkList, R.id.cow_age));
    }
}
