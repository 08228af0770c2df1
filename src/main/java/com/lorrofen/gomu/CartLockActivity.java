/*
 * Shows a checkout charge. When the user taps the lock button, it posts to the cart lock endpoint
 * with the saved auth token. The "cost" extra is only displayed and is never sent. A "true" status
 * stores the payment flag and closes the screen, any other status shows a toast and stays open,
 * and an unreadable reply goes to checkAuth.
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
import com.lorrofen.gomu.service.Api;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Checkout of the cart: shows the charge handed over as "cost" and locks the cart, which books its
 * cows for the user.
 */
public class CartLockActivity extends AppCompatActivity {

    PreferenceManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        prefManager = new PreferenceManager(this);
        // A missing extra reads as 0, which shows as "RM 0.00". A cost of 150 becomes "RM 150.00"
        // after the cast to double.
        int cost = getIntent().getIntExtra("cost", 0);

        ((TextView) findViewById(R.id.lock_title)).setText("Checkout charge");
        ((TextView) findViewById(R.id.lock_price)).setText(String.format(Locale.ENGLISH, "RM %.2f", (double) cost));
        findViewById(R.id.lock_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lockCart();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the app's custom fonts to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * On success the payment flag is set to "success", so CartActivity shows its popup on resume.
     */
    public void lockCart() {
        String url = prefManager.getAPIUrl("user/cart/lock");
        // getAPIUrl adds "api/" to the saved server address, so the request goes to that base plus
        // "api/user/cart/lock?token=" and the token.
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // getString coerces, so both a JSON boolean true and the string "true" match.
                    // A reply without "status" throws into the catch.
                    if (new JSONObject(response).getString("status").equals("true")) {
                        prefManager.setPayment("success");
                        finish();
                    } else {
                        Toast.makeText(getBaseContext(), "Your cart is empty.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Shows a toast only when the body is JSON whose "error" is "token_invalid".
                    // Other unreadable replies show the user nothing.
                    prefManager.checkAuth(response, getBaseContext());
                    VolleyLog.d("Cart Lock", "Error: " + e.getMessage());
                }
                // This sits after the try, so every reply that reaches this listener is logged,
                // whatever its content.
                Log.d("API RETURN ", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Cart Lock", "Error: " + error.getMessage());
            }
        });

        Api.getInstance(this).addToRequestQueue(apiRequest, "Cart Lock");
    }
}
