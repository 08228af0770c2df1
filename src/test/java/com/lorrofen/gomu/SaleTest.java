/*
 * These tests exercise SaleFragment inside HomeActivity: the five-cow market in grid and list
 * adapters, pull-to-refresh, each order in the sort dialog, and the filter dialog whose bounds
 * reload the market. openSaleTab runs before each test and leaves home, sale and list set, with
 * five rows loaded. tags reads the tag view of whichever adapter is installed, because grid and
 * list rows keep the tag under different ids.
 */
package com.lorrofen.gomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lorrofen.gomu.adapter.SaleGridAdapter;
import com.lorrofen.gomu.adapter.SaleListAdapter;
import com.lorrofen.gomu.fragment.SaleFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaleTest extends AppTestBase {
    private HomeActivity home;
    /**
     * The sale fragment held by home after clickSale.
     */
    private SaleFragment sale;
    /**
     * The market RecyclerView, kept across adapter switches.
     */
    private RecyclerView list;

    @Before
    public void openSaleTab() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.clickSale();
        sale = home.saleFragment;
        waitFor(() -> sale.getView() != null);
        list = sale.getView().findViewById(R.id.sale_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
    }

    /**
     * Grid rows keep the tag in text_name and list rows keep it in cow_tag.
     */
    private List<String> tags() {
        return texts(list, list.getAdapter() instanceof SaleGridAdapter ? R.id.text_name : R.id.cow_tag);
    }

    @Test
    public void loadsSwitchesRefreshesAndShowsTheCartBadge() throws Exception {
        // Newest first, as the server sends them, in a grid
        assertEquals(Arrays.asList("GM-004", "SL-002", "AL-005", "GM-001", "SL-003"), tags());
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        // The cart is empty here, so the badge is hidden.
        assertEquals(View.INVISIBLE, sale.getView().findViewById(R.id.badge).getVisibility());
        // A card that showed SL-002 hid the Gomu icon and the ribbon; GM-004 has both.
        View card = recycled(list, 1, 0);
        // The view that showed SL-002 is reused for GM-004, so the icon and the ribbon it had
        // hidden must show again.
        assertEquals(View.VISIBLE, card.findViewById(R.id.gomu_cow).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.qurban_ribbon).getVisibility());

        View switchView = sale.getView().findViewById(R.id.switch_view);
        // Each click swaps the adapter between list and grid, and the newest-first order is kept.
        switchView.performClick();
        assertTrue(list.getAdapter() instanceof SaleListAdapter);
        assertEquals("GM-004", tags().get(0));
        switchView.performClick();
        assertTrue(list.getAdapter() instanceof SaleGridAdapter);

        SwipeRefreshLayout swipe = sale.getView().findViewById(R.id.swiperefresh);
        // The spinner is switched on by hand and onRefresh is called directly; the reload must
        // turn the spinner off and leave five rows.
        swipe.setRefreshing(true);
        sale.onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void sortsByEachOrderOfTheSortList() {
        // Row i is the order at position i of the sort dialog. Orders 1, 3 and 5 are the reverse
        // of orders 0, 2 and 4, and "youngest" gives the same order as price low to high.
        String[][] expected = {
                {"SL-003", "AL-005", "SL-002", "GM-001", "GM-004"},   // price, low to high
                {"GM-004", "GM-001", "SL-002", "AL-005", "SL-003"},   // price, high to low
                {"SL-003", "AL-005", "GM-001", "GM-004", "SL-002"},   // weight 0, 380, 450, 620, 1000
                {"SL-002", "GM-004", "GM-001", "AL-005", "SL-003"},
                {"SL-003", "GM-004", "AL-005", "GM-001", "SL-002"},   // height 0, 99, 120, 130, 145
                {"SL-002", "GM-001", "AL-005", "GM-004", "SL-003"},
                {"GM-004", "SL-002", "AL-005", "GM-001", "SL-003"},   // newest
                {"SL-003", "AL-005", "SL-002", "GM-001", "GM-004"},   // youngest
        };
        // Each round reopens the dialog and clicks item which. The assertion follows without a
        // wait, so the sort must act on the rows already loaded.
        for (int which = 0; which < expected.length; which++) {
            sale.getView().findViewById(R.id.sort_button).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getListView().performItemClick(null, which, which);
            assertEquals("order " + which, Arrays.asList(expected[which]), tags());
        }
    }

    /**
     * Sets the upper SeekBar (child 1) of the range layout before the lower one (child 0); the
     * progress values are the bounds themselves, e.g. 2000 and 5000 for price.
     */
    private static void setRange(Dialog dialog, int id, int min, int max) {
        ViewGroup range = dialog.findViewById(id);
        ((SeekBar) range.getChildAt(1)).setProgress(max);
        ((SeekBar) range.getChildAt(0)).setProgress(min);
    }

    @Test
    public void filterReloadsTheMarketWithItsBounds() throws Exception {
        sale.getView().findViewById(R.id.filter_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        setRange(dialog, R.id.range_price, 2000, 5000);
        setRange(dialog, R.id.range_weight, 0, 500);
        dialog.findViewById(R.id.filter_seller).performClick();
        // Applying the dialog reloads the market with price 2000 to 5000, weight 0 to 500 and the
        // seller filter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Price excludes SL-003, weight excludes SL-002, the seller filter excludes GM-001.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("AL-005"), tags());

        // The dialog opens again at the chosen range and seller.
        sale.getView().findViewById(R.id.filter_button).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The lower price label is written "RM2000", with no space.
        assertEquals("RM2000", ((android.widget.TextView) dialog.findViewById(R.id.price_min)).getText().toString());
        assertTrue(((android.widget.ToggleButton) dialog.findViewById(R.id.filter_seller)).isChecked());
        // Choosing all sellers keeps both ranges, so GM-001 passes again and the market holds
        // AL-005 and GM-001.
        dialog.findViewById(R.id.filter_all).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
