/*
 * Checks the two failure paths of the app's requests. A rejected token must show the
 * invalid-session message and leave the sale list without an adapter. A server that cannot be
 * reached must show "Server Error".
 */
package com.lorrofen.gomu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthTest extends AppTestBase {

    @Test
    public void aWrongTokenTellsTheUserTheSessionIsNotValid() throws Exception {
        prefs.setAuthToken("not-a-token");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.clickSale();
        // The home tab's two requests and the sale tab's two each tell the user.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals(home.getString(R.string.session_invalid), ShadowToast.getTextOfLatestToast());
        RecyclerView list = home.saleFragment.getView().findViewById(R.id.sale_list);
        // No adapter means the failed reply was never turned into rows.
        assertNull(list.getAdapter());
    }

    @Test
    public void anUnreachableServerShowsServerError() throws Exception {
        // Stopped before launch, so each request fails at connection and reaches the error
        // listener.
        server.stop();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.clickSale();
        waitFor(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
    }
}
