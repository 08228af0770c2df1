/*
 * Shows three horizontal lists for the signed-in user: booked cows, cows in the shed, and sale
 * entries. Each list has a blank placeholder that is shown when the list has nothing to show. On
 * every resume and every pull-to-refresh, three Volley GET requests are queued through Api, each
 * with the PreferenceManager auth token appended to the URL. Each reply is parsed into a fresh
 * CowModel list, and a new ShedAdapter built over that list is set on its RecyclerView. Parse
 * failures and network errors instead show the placeholder and stop the refresh spinner. Views are
 * found in onCreateView and the preference manager is made in onCreate, so both exist before
 * onResume starts the loads; onDetach cancels the requests by their two tags.
 */
package com.lorrofen.gomu.fragment.shed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.adapter.ShedAdapter;
import com.lorrofen.gomu.model.CowModel;
import com.lorrofen.gomu.service.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the swipe layout's listener, so a pull gesture calls onRefresh. Each of the
 * three lists has its own view, adapter, layout manager, model list and placeholder field. Each
 * reply replaces the model list and adapter outright rather than editing the old ones.
 */
public class BuyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefresh;
    private static final String ARG_SECTION_NUMBER = "section_number";
    PreferenceManager prefManager;
    private RecyclerView boughtRecyclerView, shedRecyclerView, comboRecyclerView;
    private RecyclerView.Adapter boughtAdapter, shedAdapter, comboAdapter;
    private RecyclerView.LayoutManager boughtLayoutManager, shedLayoutManager, comboLayoutManager;
    private ArrayList<CowModel> modelsBought, modelsShed, modelsCombo;
    private LinearLayout boughtBlank, shedBlank, comboBlank;

    /**
     * Stores the section number in the argument bundle under ARG_SECTION_NUMBER, so the framework
     * can restore it if it recreates the fragment.
     */
    public static BuyFragment newInstance(int sectionNumber) {
        BuyFragment fragment = new BuyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every load reads the API base URL and the auth token from this object, so it must exist
        // before onResume runs.
        prefManager = new PreferenceManager(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the three loads on each resume, so returning to the screen always refetches all
        // lists rather than reusing earlier results.
        getBoughtOnLoad();
        getShedOnLoad();
        getComboLoad();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shed_fragment_buy, container, false);

        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        // A pull gesture calls onRefresh. The spinner it starts is stopped by the first reply or
        // error from any of the three loads.
        swipeRefresh.setOnRefreshListener(this);

        /** BOUGHT COWS **/
        boughtRecyclerView = rootView.findViewById(R.id.recycler_buy_bought);
        // All three lists are set up the same way: horizontal, not part of nested scrolling, and
        // marked fixed size.
        boughtRecyclerView.setNestedScrollingEnabled(false);
        boughtRecyclerView.setHasFixedSize(true);
        // Each list gets its own LinearLayoutManager, because a layout manager can be attached to
        // only one RecyclerView at a time.
        boughtLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        boughtRecyclerView.setLayoutManager(boughtLayoutManager);

        /** SHED **/
        shedRecyclerView = rootView.findViewById(R.id.recycler_buy_shed);
        shedRecyclerView.setNestedScrollingEnabled(false);
        shedRecyclerView.setHasFixedSize(true);
        shedLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        shedRecyclerView.setLayoutManager(shedLayoutManager);

        /** SHED COMBO **/
        comboRecyclerView = rootView.findViewById(R.id.recycler_buy_combo);
        comboRecyclerView.setNestedScrollingEnabled(false);
        comboRecyclerView.setHasFixedSize(true);
        comboLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        comboRecyclerView.setLayoutManager(comboLayoutManager);

        /** Blank **/
        boughtBlank = rootView.findViewById(R.id.recycler_buy_bought_blank);
        shedBlank = rootView.findViewById(R.id.recycler_buy_shed_blank);
        comboBlank = rootView.findViewById(R.id.recycler_buy_combo_blank);

        return rootView;
    }

    /**
     * Builds a new adapter over the current modelsBought and swaps it in. It must be called only
     * after the list has been fully filled, since the adapter is given the list as it stands.
     */
    private void loadViewBought() {
        boughtAdapter = new ShedAdapter(modelsBought, getActivity());
        boughtRecyclerView.setAdapter(boughtAdapter);
    }

    private void loadViewShed() {
        shedAdapter = new ShedAdapter(modelsShed, getActivity());
        shedRecyclerView.setAdapter(shedAdapter);
    }

    private void loadViewCombo() {
        comboAdapter = new ShedAdapter(modelsCombo, getActivity());
        comboRecyclerView.setAdapter(comboAdapter);
    }

    private void getBoughtOnLoad() {
        // The path is resolved by PreferenceManager and the token is added as a query string. For
        // example, token abc yields the resolved URL followed by ?token=abc.
        String url = prefManager.getAPIUrl("user/cows/booking");
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Each response fills a list of its own, so loads under way at once
                            // never add into the same one.
                            modelsBought = new ArrayList<>();
                            // The booking endpoint must return a top-level JSON array. Any other
                            // body throws JSONException and lands in the catch below.
                            JSONArray res = new JSONArray(response);
                            // The placeholder is set from the array length before any item is
                            // parsed. If a later item fails, the catch shows the placeholder
                            // again.
                            if (res.length() == 0) {
                                boughtBlank.setVisibility(View.VISIBLE);
                            } else {
                                boughtBlank.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < res.length(); i++){
                                /** GET DATA FROM JSON API **/
                                JSONObject json_res = res.getJSONObject(i);
                                // Each booking entry wraps the cow under "cow"; seller_id is read
                                // from the outer entry, not from the cow.
                                JSONObject json_cow = json_res.getJSONObject("cow");

                                String age = "";
                                CowModel new_obj = new CowModel();
                                new_obj.setId(json_cow.getInt("id"));
                                new_obj.setTag(json_cow.getString("tag"));
                                new_obj.setFrom(json_cow.getString("from"));
                                new_obj.setPicture(json_cow.getString("picture"));
                                new_obj.setPrice(json_cow.getDouble("price"));
                                new_obj.setMarker("buying");
                                new_obj.setSellerId(json_res.getString("seller_id"));

                                /** FORMAT AGE **/
                                JSONObject json_age = json_cow.getJSONObject("age");
                                // Builds the age text from the first matching case, in this order:
                                // all three parts, year+day, month+day, year+month, then each part
                                // alone. Zero parts are left out. For example, year 2, month 0,
                                // day 5 gives "2 year/s 5 day/s", and year 0, month 3, day 0 gives
                                // "3 month/s". Only the three-part form uses two spaces between
                                // parts.
                                if (json_age.getInt("year") != 0 &&
                                        json_age.getInt("month") != 0 &&
                                        json_age.getInt("day") != 0) {

                                    age = String.format(Locale.ENGLISH, "%d year/s  %d month/s  %d day/s",
                                            json_age.getInt("year"),
                                            json_age.getInt("month"),
                                            json_age.getInt("day")
                                    );
                                } else if (json_age.getInt("year") != 0 &&
                                        json_age.getInt("day") != 0) {

                                    age = String.format(Locale.ENGLISH, "%d year/s %d day/s",
                                            json_age.getInt("year"),
                                            json_age.getInt("day")
                                    );
                                } else if (json_age.getInt("month") != 0 &&
                                        json_age.getInt("day") != 0) {

                                    age = String.format(Locale.ENGLISH, "%d month/s %d day/s",
                                            json_age.getInt("month"),
                                            json_age.getInt("day")
                                    );
                                } else if (json_age.getInt("year") != 0 &&
                                        json_age.getInt("month") != 0) {

                                    age = String.format(Locale.ENGLISH, "%d year/s %d month/s",
                                            json_age.getInt("year"),
                                            json_age.getInt("month")
                                    );
                                } else if (json_age.getInt("year") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s",
                                            json_age.getInt("year")
                                    );
                                } else if (json_age.getInt("month") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d month/s",
                                            json_age.getInt("month")
                                    );
                                } else if (json_age.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d day/s",
                                            json_age.getInt("day")
                                    );
                                } else {
                                    // All three parts are zero, so the age stays empty.
                                    age = "";
                                }

                                new_obj.setAge(age);
                                modelsBought.add(new_obj);
                            }
                            // This stops the shared spinner as soon as this one load finishes,
                            // even if the other two are still running.
                            swipeRefresh.setRefreshing(false);
                            // The adapter is replaced only when every item parsed. The catch path
                            // skips this, so the list keeps whatever adapter it had before.
                            loadViewBought();
                        } catch (JSONException e) {
                            // On a body that fails to parse, the raw response and the activity are
                            // handed to PreferenceManager.checkAuth. Then the spinner is stopped
                            // and the placeholder shown.
                            prefManager.checkAuth(response, getActivity());
                            VolleyLog.d("Shed Buy", "Error: " + e.getMessage());
                            swipeRefresh.setRefreshing(false);
                            boughtBlank.setVisibility(View.VISIBLE);
                        }
                        // Logs the raw body after both the success path and the parse-failure
                        // path.
                        Log.d("API RETURN ", response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs on Volley network or HTTP errors. It shows a short toast, stops the
                        // spinner and shows this list's placeholder, leaving the current adapter
                        // in place.
                        Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                        VolleyLog.d("Shed Buy", "Error: " + error.getMessage());
                        swipeRefresh.setRefreshing(false);
                        boughtBlank.setVisibility(View.VISIBLE);
                    }
                }){
            // Supplies an empty parameter map; the token is carried in the URL instead.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        /** ADD REQUEST TO QUEUE **/
        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Shed Buy");
    }

    private void getShedOnLoad() {
        // Requests the user's own cows. Each array element is the cow object itself, with no "cow"
        // wrapper and no seller id.
        String url = prefManager.getAPIUrl("user/cows");
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            modelsShed = new ArrayList<>();
                            // As with the booking load, anything other than a top-level array
                            // throws and shows the placeholder.
                            JSONArray res = new JSONArray(response);
                            if (res.length() == 0) {
                                shedBlank.setVisibility(View.VISIBLE);
                            } else {
                                shedBlank.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < res.length(); i++) {
                                /** GET DATA FROM JSON API **/
                                JSONObject json_res = res.getJSONObject(i);

                                String age = "";
                                CowModel new_obj = new CowModel();
                                new_obj.setId(json_res.getInt("id"));
                                new_obj.setTag(json_res.getString("tag"));
                                new_obj.setFrom(json_res.getString("from"));
                                new_obj.setPicture(json_res.getString("picture"));
                                new_obj.setPrice(json_res.getDouble("price"));
                                // The marker distinguishes these items from the "buying" ones,
                                // even though both lists use the same adapter class.
                                new_obj.setMarker("shed");

                                /** FORMAT AGE **/
                                JSONObject json_age = json_res.getJSONObject("age");
                                // Same age rules as the booking load. For example, year 1, month
                                // 4, day 0 skips the first three cases and gives "1 year/s 4
                                // month/s".
                                if (json_age.getInt("year") != 0 &&
                                        json_age.getInt("month") != 0 &&
                                        json_age.getInt("day") != 0) {

                                    age = String.format(Locale.ENGLISH, "%d year/s  %d month/s  %d day/s",
                                            json_age.getInt("year"),
                                            json_age.getInt("month"),
                                            json_age.getInt("day")
                                    );
                                } else if (json_age.getInt("year") != 0 &&
                                        json_age.getInt("day") != 0) {

                                    age = String.format(Locale.ENGLISH, "%d year/s %d day/s",
                                            json_age.getInt("year"),
                                            json_age.getInt("day")
                                    );
                                } else if (json_age.getInt("month") != 0 &&
                                        json_age.getInt("day") != 0) {

                                    age = String.format(Locale.ENGLISH, "%d month/s %d day/s",
                                            json_age.getInt("month"),
                                            json_age.getInt("day")
                                    );
                                } else if (json_age.getInt("year") != 0 &&
                                        json_age.getInt("month") != 0) {

                                    age = String.format(Locale.ENGLISH, "%d year/s %d month/s",
                                            json_age.getInt("year"),
                                            json_age.getInt("month")
                                    );
                                } else if (json_age.getInt("year") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s",
                                            json_age.getInt("year")
                                    );
                                } else if (json_age.getInt("month") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d month/s",
                                            json_age.getInt("month")
                                    );
                                } else if (json_age.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d day/s",
                                            json_age.getInt("day")
                                    );
                                } else {
                                    age = "";
                                }

                                new_obj.setAge(age);
                                modelsShed.add(new_obj);
                            }
                            swipeRefresh.setRefreshing(false);
                            // Only reached when every element parsed, so a partly filled
                            // modelsShed is never shown.
                            loadViewShed();
                        } catch (JSONException e) {
                            // The failure path mirrors the booking load: checkAuth gets the raw
                            // body, the spinner stops and the placeholder is shown.
                            prefManager.checkAuth(response, getActivity());
                            VolleyLog.d("Shed Buy", "Error: " + e.getMessage());
                            swipeRefresh.setRefreshing(false);
                            shedBlank.setVisibility(View.VISIBLE);
                        }
                        Log.d("API RETURN ", response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure leaves the previous adapter in place and only shows the
                        // placeholder.
                        Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                        VolleyLog.d("Shed Buy", "Error: " + error.getMessage());
                        swipeRefresh.setRefreshing(false);
                        shedBlank.setVisibility(View.VISIBLE);
                    }
                }){
            // Empty map again; the request depends on the token in the URL.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        /** ADD REQUEST TO QUEUE **/
        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Shed Buy");
    }

    private void getComboLoad() {
        // Unlike the other two loads, this endpoint's body is a JSON object whose list sits under
        // "result".
        String url = prefManager.getAPIUrl("user/sales");
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            modelsCombo = new ArrayList<>();
                            // A body without a "result" array throws JSONException and goes to the
                            // catch.
                            JSONArray res = new JSONObject(response).getJSONArray("result");
                            if (res.length() == 0) {
                                comboBlank.setVisibility(View.VISIBLE);
                            } else {
                                comboBlank.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < res.length(); i++) {
                                /** GET DATA FROM JSON API **/
                                JSONObject json_res = res.getJSONObject(i);

                                // Sale entries carry no age, seller id or origin fields, so those
                                // model fields are not read from JSON.
                                CowModel new_obj = new CowModel();
                                new_obj.setId(json_res.getInt("id"));
                                new_obj.setPrice(json_res.getDouble("price"));
                                new_obj.setPicture(json_res.getString("picture"));
                                // The sale's "title" is stored in the model's tag field, and
                                // "from" is the fixed string "seller".
                                new_obj.setTag(json_res.getString("title"));
                                new_obj.setFrom("seller");
                                new_obj.setMarker("combo");

                                modelsCombo.add(new_obj);
                            }
                            swipeRefresh.setRefreshing(false);
                            // Replaces the combo adapter only after a full successful parse.
                            loadViewCombo();
                        } catch (JSONException e) {
                            // Logs under the "Combo" tag; apart from that it behaves like the
                            // other two failure paths.
                            prefManager.checkAuth(response, getActivity());
                            VolleyLog.d("Combo", "Error: " + e.getMessage());
                            swipeRefresh.setRefreshing(false);
                            comboBlank.setVisibility(View.VISIBLE);
                        }
                        Log.d("API RETURN ", response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error handling as the other two loads, applied to the combo
                        // placeholder.
                        Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                        VolleyLog.d("Combo", "Error: " + error.getMessage());
                        swipeRefresh.setRefreshing(false);
                        comboBlank.setVisibility(View.VISIBLE);
                    }
                }){
            // Empty parameter map, as in the other requests.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };

        /** ADD REQUEST TO QUEUE **/
        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Combo");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Replies that come after this would find no context.
        Api.getInstance(getContext()).cancelPendingRequests("Shed Buy");
        // Both tags are cancelled, covering all three requests this fragment queues.
        Api.getInstance(getContext()).cancelPendingRequests("Combo");
    }

    @Override
    public void onRefresh() {
        getBoughtOnLoad();
        getShedOnLoad();
        getComboLoad();
    }
}
