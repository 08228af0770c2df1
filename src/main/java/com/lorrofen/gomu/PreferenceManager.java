package com.lorrofen.gomu;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings and flags, kept in SharedPreferences: the server address, the auth token
 * (the stand-in for sign-in), and the cart, payment and marker flags that screens hand each other.
 */
public class PreferenceManager {
    private static final String PREF_NAME = "gomu";
    private static final String KEY_URL = "url";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CART = "cart";
    private static final String KEY_PAYMENT = "payment";
    private static final String KEY_MARKER = "marker";

    private final Context context;
    private final SharedPreferences pref;

    public PreferenceManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The server's base address, ending in "/".
     */
    public String getUrl() {
        return pref.getString(KEY_URL, context.getString(R.string.server_url));
    }

    public void setUrl(String url) {
        pref.edit().putString(KEY_URL, url).apply();
    }

    public String getAPIUrl(String path) {
        return getUrl() + "api/" + path;
    }

    public String getAuthToken() {
        return pref.getString(KEY_TOKEN, "");
    }

    public void setAuthToken(String token) {
        pref.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getCart() {
        return pref.getString(KEY_CART, null);
    }

    public void setCart(String cart) {
        pref.edit().putString(KEY_CART, cart).apply();
    }

    public String getPayment() {
        return pref.getString(KEY_PAYMENT, null);
    }

    public void setPayment(String payment) {
        pref.edit().putString(KEY_PAYMENT, payment).apply();
    }

    public void setMarker(String marker) {
        pref.edit().putString(KEY_MARKER, marker).apply();
    }

    /**
     * Tells the user that the session is not valid when the server answered with the token error.
     * Any other body is left alone.
     */
    public void checkAuth(String response, Context context) {
        try {
            if ("token_invalid".equals(new JSONObject(response).optString("error"))) {
                Toast.makeText(context, R.string.session_invalid, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Not a JSON object, so not the token error.
        }
    }

    public ACProgressFlower buildDefaultLoading() {
        return new ACProgressFlower(context);
    }
}
