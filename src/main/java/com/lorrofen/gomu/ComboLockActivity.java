/*
 * Shows one bulk sale, passed in as a parceled "model" extra. When the user taps the lock button,
 * it posts to that sale's lock endpoint with the saved auth token. The extra must be present,
 * since its tag, price and id are read without a null check. A "true" status stores the payment
 * flag and closes the screen; any other status shows a toast and stays open.
 */
package com.lorrofen.gomu;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lorrofen.gomu.model.CowModel;
import com.lorrofen.gomu.service.Api;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Checkout of one bulk sale: shows its title and price and locks it for the user.
 */
public class ComboLockActivity extends AppCompatActivity {

    CowModel model;
    PreferenceManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        model = Parcels.unwrap(getIntent().getParcelableExtra("model"));
        prefManager = new PreferenceManager(this);

        ((TextView) findViewById(R.id.lock_title)).setText(model.getTag());
        ((TextView) findViewById(R.id.lock_price)).setText(String.format(Locale.ENGLISH, "RM %.2f", model.getPrice()));
        findViewById(R.id.lock_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockSale();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the app's custom fonts to this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * On success the payment flag is set to "booked", so CowBulkActivity shows its popup and the
     * bank account button on resume.
     */
    public void lockSale() {
        String url = prefManager.getAPIUrl("sales");
        // The id goes into the path. Sale 7 gives the saved server address plus
        // "api/sales/7/lock?token=" and the token.
        url += String.format(Locale.ENGLISH, "/%d/lock?token=%s", model.getId(), prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getString coerces, so a boolean true and the string "true" both match. A
                    // missing "status" throws into the catch.
                    if (new JSONObject(response).getString("status").equals("true")) {
                        prefManager.setPayment("booked");
                        finish();
                    } else {
                        Toast.makeText(getBaseContext(), "This sale is already taken.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Shows a warning only for the "token_invalid" error body. Any other
                    // unreadable reply leaves only the log entries.
                    prefManager.checkAuth(response, getBaseContext());
                    VolleyLog.d("Combo Lock", "Error: " + e.getMessage());
                }
                Log.d("API RETURN ", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error status codes land here rather than in the
                // listener above, and the screen stays open.
                Toast.makeText(getBaseContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Combo Lock", "Error: " + error.getMessage());
            }
        });

        Api.getInstance(this).addToRequestQueue(apiRequest, "Combo Lock");
    }
}
