/*
 * Shows the signed-in user's cart. Each time the screen resumes, it fetches the cart from the
 * server with a GET request that carries the auth token. From the response it rebuilds the list of
 * cow items and fills the recycler view and the charge, subtotal and grand-total fields. An empty
 * or unparseable response, or a network error, reveals the empty-cart card, whose button closes
 * the screen. Checkout starts CartLockActivity with the computed charge only when the latest load
 * produced items, and a stored payment flag of "success" makes a successful load show a
 * full-screen popup.
 */
package com.lorrofen.gomu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lorrofen.gomu.adapter.CartListAdapter;
import com.lorrofen.gomu.model.CowModel;
import com.lorrofen.gomu.service.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CartActivity extends AppCompatActivity {

    private RecyclerView cartRecyclerView;
    private RecyclerView.LayoutManager cartLayoutManager;
    private RecyclerView.Adapter cartAdapter;

    /**
     * Replaced by a new empty list at the start of every load, so checkout only sees items from
     * the most recent response; a request error leaves it empty.
     */
    private ArrayList<CowModel> models;
    PreferenceManager prefManager;
    CardView card;
    TextView charge;
    TextView grandTotal;
    TextView total;
    /**
     * Service charge of 10 per cart item, sent as the "cost" extra at checkout; it is only set
     * after a full parse, so otherwise it keeps its previous value, zero at first.
     */
    int cost;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        prefManager = new PreferenceManager(this);
        card = findViewById(R.id.card);

        cartRecyclerView = findViewById(R.id.recycler_cart);
        cartRecyclerView.setHasFixedSize(true);
        cartLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        cartRecyclerView.setLayoutManager(cartLayoutManager);

        total = findViewById(R.id.total);
        grandTotal = findViewById(R.id.grand_total);
        charge = findViewById(R.id.charge);

        Button checkoutBtn = findViewById(R.id.checkout_btn);
        checkoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list comes from the load started in onResume; when it is empty, including
                // after a failed request, the alert is shown instead of starting checkout.
                if(models.size() != 0){
                    Intent intent = new Intent(getBaseContext(), CartLockActivity.class);
                    intent.putExtra("cost", cost);
                    startActivity(intent);
                }else{
                    showEmptyDialog();
                }
            }
        });

        // Runs once per creation of the screen, not on every resume like the cart load.
        prefManager.setCart("add");
    }

    /**
     * A new adapter is built on each load so the list shows the freshly parsed items; because the
     * payment check sits here, the popup can only appear after a response parsed without error.
     */
    private void loadViewCart() {
        cartAdapter = new CartListAdapter(models, this);
        cartRecyclerView.setAdapter(cartAdapter);
        // The null check guards the equals call; any other value, such as "done" written by the
        // popup button, shows nothing.
        if(prefManager.getPayment() != null){
            if(prefManager.getPayment().equals("success")){
                showPaymentSuccess();
            }
        }
    }

    /**
     * Each call reassigns the listener, whose only action is to finish this screen and return to
     * the previous one.
     */
    private void loadEmpty() {
        card.setVisibility(View.VISIBLE);
        Button onSaleBtn = findViewById(R.id.on_sale);
        onSaleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showEmptyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(CartActivity.this);
        builder.setTitle("Alert!");
        builder.setMessage("Unable to Checkout. Your cart is empty.");
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showPaymentSuccess(){
        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a null parent the layout's root params are not applied, so the popup's size comes
        // from the MATCH_PARENT values passed to the PopupWindow below.
        View popupView = inflater.inflate(R.layout.payment_success_view, null);
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;
        // Passing true makes the popup focusable, so it takes key events such as back.
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

        Button okay = popupView.findViewById(R.id.okay_btn);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing "done" before dismissing stops the popup from showing again on the next
                // resume, since loadViewCart only reacts to "success"; closing it any other way
                // leaves the flag unchanged.
                prefManager.setPayment("done");
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes items and totals whenever the user comes back, for example from
        // the checkout screen.
        getCartOnLoad();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void getCartOnLoad() {

        models = new ArrayList<>();

        final String GET_USER_CART = "User Cart";

        String url = prefManager.getAPIUrl("user/cart");
        // The token travels as a query parameter because this is a GET request with no body.
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());
        // GET request
        StringRequest apiRequest = new StringRequest(
                Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Expects result.cart_items to be an array; a missing key or a wrong type
                    // throws JSONException, which the catch below handles.
                    JSONArray user_cart = jObj.getJSONObject("result").getJSONArray("cart_items");

                    // A non-empty cart hides the card, which undoes a card left visible by an
                    // earlier empty or failed load.
                    if(user_cart.length() == 0){
                        loadEmpty();
                    }else{
                        card.setVisibility(View.GONE);
                    }
                    double price = 0;

                    for(int i = 0; i < user_cart.length(); i++){
                        JSONObject user_lock = user_cart.getJSONObject(i);
                        JSONObject cow = user_lock.getJSONObject("cow");
                        CowModel new_obj = new CowModel();
                        new_obj.setId(cow.getInt("id"));
                        new_obj.setTag(cow.getString("tag"));
                        new_obj.setFrom(cow.getString("from"));
                        new_obj.setPicture(cow.getString("picture"));
                        new_obj.setPrice(cow.getDouble("price"));
                        // The subtotal sums every cow's price; for example, prices of 1500 and
                        // 2000 give 3500.
                        price += cow.getDouble("price");
                        new_obj.setMarker(user_lock.getString("ended_at"));

                        String ages = "";
                        JSONObject age = cow.getJSONObject("age");
                        // Branches are tried in order, so the first matching combination wins.
                        // Year 2, month 0, day 5 fails the first test and gives "2 year/s 5
                        // day/s". All zeros leave an empty string.
                        if(age.getInt("year") != 0 && age.getInt("month") != 0 && age.getInt("day") != 0){
                            ages = String.format(Locale.ENGLISH,
                                    "%d year/s  %d month/s  %d day/s",
                                    age.getInt("year"), age.getInt("month"), age.getInt("day")
                            );
                        }else if(age.getInt("year") != 0 && age.getInt("day") != 0){
                            ages = String.format(Locale.ENGLISH,
                                    "%d year/s %d day/s",
                                    age.getInt("year"), age.getInt("day")
                            );
                        }else if(age.getInt("month") != 0 && age.getInt("day") != 0){
                            ages = String.format(Locale.ENGLISH,
                                    "%d month/s %d day/s",
                                    age.getInt("month"), age.getInt("day")
                            );
                        }else if(age.getInt("year") != 0 && age.getInt("month") != 0){
                            ages = String.format(Locale.ENGLISH,
                                    "%d year/s %d month/s",
                                    age.getInt("year"), age.getInt("month")
                            );
                        }else if(age.getInt("year") != 0){
                            ages = String.format(Locale.ENGLISH, "%d year/s", age.getInt("year"));
                        }else if(age.getInt("month") != 0){
                            ages = String.format(Locale.ENGLISH, "%d month/s", age.getInt("month"));
                        }else if(age.getInt("day") != 0){
                            ages = String.format(Locale.ENGLISH, "%d day/s", age.getInt("day"));
                        }

                        new_obj.setAge(ages);
                        models.add(new_obj);
                    }
                    // The adapter is attached before the totals are written, using the list that
                    // was just filled.
                    loadViewCart();
                    // The charge is a flat 10 per item. With 3 items priced 1000, 1000 and 1500,
                    // cost is 30, the charge shows "RM 30.00", the total "RM 3500.00" and the
                    // grand total "RM 3530.00".
                    cost = (user_cart.length() * 10);
                    charge.setText(String.format(Locale.ENGLISH,
                            "RM %.2f", ((double) (10 * user_cart.length()))
                    ));
                    total.setText(String.format(Locale.ENGLISH,
                            "RM %.2f", price
                    ));
                    // The int product is promoted to double when added to price, which the %.2f
                    // format requires.
                    grandTotal.setText(String.format(Locale.ENGLISH,
                            "RM %.2f", 10 * user_cart.length() + price
                    ));
                } catch (JSONException e) {
                    // Any parse failure, including a response without the expected keys, shows the
                    // empty card and hands the raw response to checkAuth.
                    loadEmpty();
                    prefManager.checkAuth(response, getBaseContext());
                    VolleyLog.d(GET_USER_CART, "Error: " + e.getMessage());
                }
                // Logged on both the success and the parse-failure paths.
                Log.d("API RETURN ", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for network and HTTP errors; the list stays as the empty one
                // created above, so checkout shows the empty alert.
                loadEmpty();
                Toast.makeText(getBaseContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d(GET_USER_CART, "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley only sends getParams as the body of POST or PUT requests, so this empty
                // map has no effect on the GET.
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };

        // The "User Cart" tag is also the log tag used by both listeners; Volley delivers both
        // callbacks on the main thread, which lets them update views directly.
        Api.getInstance(this).addToRequestQueue(apiRequest, GET_USER_CART);
    }
}
