/*
 * Drives the bulk sale flow against the test server. One test opens a sale from the home cards and
 * checks its details and cow list. Another locks a sale and then shows the seller's bank account,
 * and a third sees a lock refused when another user holds the sale. Each screen starts from the
 * intent the previous screen asked for, as the system would.
 */
package com.lorrofen.gomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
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
public class BulkSaleTest extends AppTestBase {

    // Opens the first bulk sale from the home cards, as a user does.
    private ActivityController<CowBulkActivity> openFromHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView sales = home.findViewById(R.id.recycler_home_sales);
        // The home screen fills its sale cards asynchronously; the test data holds two.
        waitFor(() -> sales.getAdapter() != null && sales.getAdapter().getItemCount() == 2);
        row(sales, 0).findViewById(R.id.card_item).performClick();
        // The intent the card click asked for starts the bulk screen.
        return Robolectric.buildActivity(CowBulkActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    @Test
    public void aBulkSaleShowsItsDetailsAndCows() throws Exception {
        CowBulkActivity bulk = openFromHome().get();
        TextView info = bulk.findViewById(R.id.bulk_info);
        waitFor(() -> info.getText().length() > 0);
        assertEquals("Two healthy Kedah-Kelantan calves, vaccinated.", info.getText().toString());
        // The price shows with two decimals and the RM prefix.
        assertEquals("RM1500.00", ((TextView) bulk.findViewById(R.id.bulk_price)).getText().toString());
        assertTrue(((TextView) bulk.findViewById(R.id.bulk_date)).getText().toString().startsWith("Promotion Ended : "));
        RecyclerView cows = bulk.findViewById(R.id.recycler_bulk);
        assertEquals(Arrays.asList("BK-010", "BK-011"), texts(cows, R.id.cow_tag));

        // Clicking the second row must open that row's cow, not the first.
        row(cows, 1).findViewById(R.id.list_card).performClick();
        CowInfoActivity cow = next(bulk, CowInfoActivity.class);
        assertEquals("BK-011", ((TextView) cow.findViewById(R.id.cow_tag)).getText().toString());
    }

    @Test
    public void lockingASaleShowsSuccessOnceThenTheBankAccount() throws Exception {
        ActivityController<CowBulkActivity> controller = openFromHome();
        CowBulkActivity bulk = controller.get();
        Button button = bulk.findViewById(R.id.bulk_btn);
        button.performClick();
        ComboLockActivity lock = next(bulk, ComboLockActivity.class);
        assertEquals("Two Kedah calves", ((TextView) lock.findViewById(R.id.lock_title)).getText().toString());
        lock.findViewById(R.id.lock_btn).performClick();
        // A successful lock finishes the lock screen.
        waitFor(lock::isFinishing);

        // Pausing and resuming the bulk screen, as returning from the lock screen does, must bring
        // up the locked state.
        controller.pause().resume();
        waitFor(() -> button.getText().toString().equals("VIEW SELLER'S BANK ACCOUNT"));
        // The success popup shown on that resume.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.okay_btn).performClick();
        controller.pause().resume();
        waitFor(() -> ((RecyclerView) bulk.findViewById(R.id.recycler_bulk)).getAdapter() != null);
        // A second resume after dismissing must not open another popup, so the latest popup is
        // still the first one.
        assertTrue(popup == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        button.performClick();
        // With the sale locked, the button now opens a dialog with the seller's bank details.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        for (String part : new String[]{"Gomu Farm Sdn Bhd", "5140-1234-5678", "Maybank", "1-BY-1"}) {
            assertTrue(part, message.contains(part));
        }
    }

    @Test
    public void aSaleLockedBySomeoneElseIsRefused() throws Exception {
        CowModel sale = new CowModel();
        sale.setId(3);
        sale.setTag("Young bull");
        // Signs in as another user; in the test data sale 3 is already taken.
        prefs.setAuthToken("token-siti");
        ComboLockActivity lock = Robolectric.buildActivity(ComboLockActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), ComboLockActivity.class)
                        .putExtra("model", Parcels.wrap(sale))).setup().get();
        lock.findViewById(R.id.lock_btn).performClick();
        waitFor(() -> "This sale is already taken.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused lock keeps the lock screen open.
        assertTrue(!lock.isFinishing());
    }
}
