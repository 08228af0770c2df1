/*
 * These tests drive the cart flow in Robolectric. A cow handed over as a parcelled CowModel is
 * opened in CowInfoActivity and added, CartActivity lists and totals the added cows, and checkout
 * passes through CartLockActivity to a success popup. The tests share state through prefs: the
 * cart marker "add", and a payment marker that moves from "success" to "done" as the popup is
 * confirmed. Tags, prices and totals are the values behind the app's replies for the given cow
 * ids, so these figures must change if that data changes.
 */
package com.lorrofen.gomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrofen.gomu.model.CowModel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartTest extends AppTestBase {

    // Opens a market cow, as the market and home lists hand it over, and adds it to the cart.
    private void addToCart(int id) throws Exception {
        // Only the id and the "seller" origin are set; the tag and price checked in the tests are
        // not in this model.
        CowModel cow = new CowModel();
        cow.setId(id);
        cow.setFrom("seller");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CowInfoActivity.class)
                .putExtra("model", Parcels.wrap(cow));
        CowInfoActivity info = Robolectric.buildActivity(CowInfoActivity.class, intent).setup().get();
        // Clearing toasts first means the wait below can end only on a toast raised by this click,
        // not on one left by an earlier call.
        ShadowToast.reset();
        info.findViewById(R.id.add_cart_btn).performClick();
        // Any toast ends the wait, so a rejected duplicate add counts as done too; the helper does
        // not check the message.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    /**
     * Casts the view found by id to TextView; an id missing from the activity's layout gives a
     * NullPointerException here.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aMarketCowOpensAndGoesIntoTheCartOnce() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.clickSale();
        waitFor(() -> home.saleFragment.getView() != null);
        RecyclerView list = home.saleFragment.getView().findViewById(R.id.sale_list);
        // Five market cows; row 1 is SL-002, the second newest, as the assertions below show.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);

        row(list, 1).findViewById(R.id.card).performClick();
        CowInfoActivity info = next(home, CowInfoActivity.class);
        assertEquals("SL-002", text(info, R.id.cow_tag));
        assertEquals("RM 3200.00", text(info, R.id.cow_price));
        assertEquals("1000 KG", text(info, R.id.cow_weight));
        // For SL-002 the Gomu marker is expected INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.gomu_cow).getVisibility());

        info.findViewById(R.id.add_cart_btn).performClick();
        waitFor(() -> "Added to cart".equals(ShadowToast.getTextOfLatestToast()));
        // The first add sets the cart marker to "add". The second click must give the duplicate
        // toast and must not add another row.
        assertEquals("add", prefs.getCart());
        info.findViewById(R.id.add_cart_btn).performClick();
        waitFor(() -> "This cow is already in your cart.".equals(ShadowToast.getTextOfLatestToast()));

        // Back on the sale tab the badge counts the cart.
        prefs.setCart("add");
        // onResume is called by hand so the fragment reads the cart again and redraws the badge
        // while the tab stays open.
        home.saleFragment.onResume();
        TextView badge = home.saleFragment.getView().findViewById(R.id.badge);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // The badge reads "1", so the rejected duplicate did not raise the count.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void theCartListsTotalsAndRemovesRows() throws Exception {
        // Cows 2 and 1 appear below as SL-002 and GM-001, in that order.
        addToCart(2);
        addToCart(1);
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.recycler_cart);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("SL-002", "GM-001"), texts(list, R.id.cow_tag));
        // A row that hid the Gomu icon shows it again for a Gomu cow.
        assertEquals(View.VISIBLE, recycled(list, 0, 1).findViewById(R.id.gomu_cow).getVisibility());
        // The figures fit a charge of RM 10 per cow: 2 cows give 20, and the grand total is 7700 +
        // 20 = 7720.
        assertEquals("RM 20.00", text(cart, R.id.charge));
        assertEquals("RM 7700.00", text(cart, R.id.total));
        assertEquals("RM 7720.00", text(cart, R.id.grand_total));

        // Deleting row 0 drops SL-002 (RM 3200): 7700 - 3200 = 4500, plus 10 for the one cow left,
        // gives 4510.
        row(list, 0).findViewById(R.id.delete_btn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("RM 4510.00", text(cart, R.id.grand_total));
    }

    @Test
    public void checkoutOfAnEmptyCartShowsTheEmptyDialog() throws Exception {
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The click waits until the card view shows, so checkout runs on a cart screen that has
        // finished loading.
        waitFor(() -> cart.findViewById(R.id.card).getVisibility() == View.VISIBLE);
        cart.findViewById(R.id.checkout_btn).performClick();
        // On an empty cart, checkout is expected to open a dialog on the cart screen.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void checkoutLocksTheCartAndShowsSuccessOnce() throws Exception {
        addToCart(2);
        addToCart(4);
        // The controller is kept so the same CartActivity can later be paused and resumed, as if
        // the user came back from the lock screen.
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class).setup();
        CartActivity cart = controller.get();
        RecyclerView list = cart.findViewById(R.id.recycler_cart);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        cart.findViewById(R.id.checkout_btn).performClick();
        CartLockActivity lock = next(cart, CartLockActivity.class);
        // Two cows give RM 20.00, the same charge the cart totals show.
        assertEquals("RM 20.00", text(lock, R.id.lock_price));
        lock.findViewById(R.id.lock_btn).performClick();
        // Pressing lock finishes the lock screen, and afterwards the payment marker reads
        // "success".
        waitFor(lock::isFinishing);
        assertEquals("success", prefs.getPayment());

        // Resuming with payment at "success" must empty the cart list and show a popup.
        controller.pause().resume();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(0, list.getAdapter().getItemCount());
        // Okay closes the popup and moves the payment marker to "done".
        popup.getContentView().findViewById(R.id.okay_btn).performClick();
        assertFalse(popup.isShowing());
        assertEquals("done", prefs.getPayment());

        // A second resume with payment at "done" keeps the cart empty and shows no new popup,
        // because the latest popup is still the same object.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(popup == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // The booked cows are in the shed's booked list.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.navigation_my_shed).performClick();
        // The booked list exists only after the shed tab is built, so its view is waited for
        // before it is looked up.
        waitFor(() -> home.findViewById(R.id.recycler_buy_bought) != null);
        RecyclerView booked = home.findViewById(R.id.recycler_buy_bought);
        waitFor(() -> booked.getAdapter() != null && booked.getAdapter().getItemCount() == 3);
        // Three booked cows: SL-002 and GM-004 from this checkout, and SL-009, which ShedTest
        // finds already booked.
        assertEquals(Arrays.asList("SL-002", "GM-004", "SL-009"), texts(booked, R.id.text_info));
    }
}
