/*
 * Shows one cow, passed in as a parceled "model" extra: its tag, price, age, optional weight and a
 * picture from the server's storage folder. A badge stays visible only when the cow's source is
 * "gomu". If the cow has no marker, the add-to-cart button posts its id with the auth token;
 * otherwise the button is removed. The server's status chooses between setting the cart flag with
 * a success toast and showing the server's own message.
 */
package com.lorrofen.gomu;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lorrofen.gomu.model.CowModel;
import com.lorrofen.gomu.service.Api;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one cow. A cow with no marker comes from the market, and only such a cow can be added to
 * the cart.
 */
public class CowInfoActivity extends AppCompatActivity {

    CowModel model;
    PreferenceManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cow_info);

        // The extra is required, because every label below reads from the model without a null
        // check.
        model = Parcels.unwrap(getIntent().getParcelableExtra("model"));
        prefManager = new PreferenceManager(this);

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.cow_tag)).setText(model.getTag());
        ((TextView) findViewById(R.id.cow_price)).setText(String.format(Locale.ENGLISH, "RM %.2f", model.getPrice()));
        ((TextView) findViewById(R.id.cow_age)).setText(model.getAge());
        // With no weight, the label keeps its layout text instead of showing "null KG".
        if (model.getWeight() != null) {
            ((TextView) findViewById(R.id.cow_weight)).setText(model.getWeight() + " KG");
        }

        // Pictures sit outside the "api/" path. The address is getUrl, then "storage/cows/", then
        // the file name.
        String url = prefManager.getUrl() + "storage/cows/" + model.getPicture();
        Picasso.with(this).load(url).into((ImageView) findViewById(R.id.cow_picture));

        // Comparing from the constant side keeps a null source from throwing. A null or any other
        // value hides the badge.
        if (!"gomu".equals(model.getFrom())) {
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift.
            findViewById(R.id.gomu_cow).setVisibility(View.INVISIBLE);
        }

        Button addCart = findViewById(R.id.add_cart_btn);
        if (model.getMarker() == null) {
            addCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addToCart();
                }
            });
        } else {
            // GONE, unlike the badge's INVISIBLE, also frees the button's space in the layout.
            addCart.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Sends cow_id to user/cart/add. On success the cart flag is set to "add", so the sale tab
     * reloads its badge on resume.
     */
    public void addToCart() {
        String url = prefManager.getAPIUrl("user/cart/add");
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.getString("status").equals("true")) {
                        prefManager.setCart("add");
                        Toast.makeText(getBaseContext(), "Added to cart", Toast.LENGTH_SHORT).show();
                    } else {
                        // A failing reply carries its own text. If "message" is missing, getString
                        // throws and the catch runs instead.
                        Toast.makeText(getBaseContext(), res.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Shows a warning only for the "token_invalid" error; other unreadable replies
                    // show nothing.
                    prefManager.checkAuth(response, getBaseContext());
                    VolleyLog.d("Add To Cart", "Error: " + e.getMessage());
                }
                Log.d("API RETURN ", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Add To Cart", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs as the form-encoded POST body. The cow id travels in
                // the body, while the token stays in the query string.
                Map<String, String> params = new HashMap<>();
                params.put("cow_id", String.valueOf(model.getId()));
                return params;
            }
        };

        Api.getInstance(this).addToRequestQueue(apiRequest, "Add To Cart");
    }
}
