/*
 * Shows three horizontal rows of the user's cows, each filled from its own authenticated GET
 * request: cows listed for selling, cows waiting on payment, and tracked trades. onCreate builds
 * the preference helper and empty lists, onCreateView binds the views, and both onResume and a
 * swipe-to-refresh fire all three requests. Each reply is parsed from a JSON array into a fresh
 * list of CowModel with a readable age string, and then a new ShedAdapter is set on the matching
 * row. A row's blank placeholder is shown when its list is empty or its load fails. All requests
 * share one queue tag so onDetach can cancel them together.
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

public class SellFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Supplies the API URLs and the auth token, and runs the auth check on a reply that is not a
     * JSON array.
     */
    PreferenceManager prefManager;
    /**
     * Lists behind the three rows. The reply handlers replace these lists rather than clear them,
     * so each adapter keeps the list it was built with until it is swapped out.
     */
    private ArrayList<CowModel> modelsSelling;
    private ArrayList<CowModel> modelsSold;
    private ArrayList<CowModel> modelsTrade;

    /**
     * Each row keeps its own view, adapter and layout manager. The adapter is rebuilt after every
     * load that parses in full.
     */
    private RecyclerView sellingRecyclerView;
    private RecyclerView.Adapter sellingAdapter;
    private RecyclerView.LayoutManager sellingLayoutManager;

    private RecyclerView soldRecyclerView;
    private RecyclerView.Adapter soldAdapter;
    private RecyclerView.LayoutManager soldLayoutManager;

    private RecyclerView tradeRecyclerView;
    private RecyclerView.Adapter tradeAdapter;
    private RecyclerView.LayoutManager tradeLayoutManager;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Placeholders that stand in for a row when it has nothing to show. Only the reply handlers
     * switch them between VISIBLE and GONE.
     */
    private LinearLayout sellingBlank;
    private LinearLayout soldBlank;
    private LinearLayout tradeBlank;

    /**
     * The framework recreates fragments through a public no-argument constructor, so values must
     * come in through the arguments bundle instead.
     */
    public SellFragment() {
    }

    /**
     * Puts the section number in the arguments bundle, which the framework keeps when it recreates
     * the fragment.
     */
    public static SellFragment newInstance(int sectionNumber) {
        SellFragment fragment = new SellFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by onCreate, so getActivity() gives the host activity here.
        prefManager = new PreferenceManager(getActivity());
        // The lists start empty, so they hold a value before any reply arrives.
        modelsSelling = new ArrayList<CowModel>();
        modelsSold = new ArrayList<CowModel>();
        modelsTrade = new ArrayList<CowModel>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the views the replies touch are already bound.
        // Loading here means every return to the screen fetches all three rows again.
        getSellingOnLoad();
        getSoldOnLoad();
        getTradeOnLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.shed_fragment_sell, container, false);

        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        // The fragment is its own listener, so a pull-down gesture calls onRefresh.
        swipeRefresh.setOnRefreshListener(this);

        sellingRecyclerView = rootView.findViewById(R.id.recycler_sell_selling);
        // With nested scrolling off, this row does not take part in nested scrolling with its
        // parent.
        sellingRecyclerView.setNestedScrollingEnabled(false);
        // Fixed size tells RecyclerView that changes to its items do not change its own size, so
        // it can skip a full layout pass.
        sellingRecyclerView.setHasFixedSize(true);
        // Horizontal and not reversed: cards run left to right in the order the server's array
        // gives them.
        sellingLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        sellingRecyclerView.setLayoutManager(sellingLayoutManager);

        soldRecyclerView = rootView.findViewById(R.id.recycler_sell_sold);
        soldRecyclerView.setNestedScrollingEnabled(false);
        soldRecyclerView.setHasFixedSize(true);
        soldLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        soldRecyclerView.setLayoutManager(soldLayoutManager);

        tradeRecyclerView = rootView.findViewById(R.id.recycler_sell_trade);
        tradeRecyclerView.setNestedScrollingEnabled(false);
        tradeRecyclerView.setHasFixedSize(true);
        tradeLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        tradeRecyclerView.setLayoutManager(tradeLayoutManager);

        // These are hidden or shown by each reply. Until the first reply, they keep whatever
        // visibility the layout gives them.
        sellingBlank = rootView.findViewById(R.id.recycler_sell_selling_blank);
        soldBlank = rootView.findViewById(R.id.recycler_sell_sold_blank);
        tradeBlank = rootView.findViewById(R.id.recycler_sell_trade_blank);

        return rootView;
    }

    private void loadViewSelling() {
        // A new adapter is built on every load instead of notifying the old one. It takes the list
        // the field holds at the moment of the call, which the reply handler has just replaced.
        sellingAdapter = new ShedAdapter(modelsSelling, getActivity());
        sellingRecyclerView.setAdapter(sellingAdapter);
    }

    private void loadViewSold() {
        soldAdapter = new ShedAdapter(modelsSold, getActivity());
        soldRecyclerView.setAdapter(soldAdapter);
    }

    private void loadViewTrade() {
        tradeAdapter = new ShedAdapter(modelsTrade, getActivity());
        tradeRecyclerView.setAdapter(tradeAdapter);
    }

    private void getSellingOnLoad() {
        // getAPIUrl builds the full address from the path. The token then goes on as a query
        // string, because this GET sends no body.
        String url = prefManager.getAPIUrl("user/cows/selling");
        url = url + String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        // Volley calls the success listener with the body as a string and the error listener on a
        // network or HTTP failure. By default both run on the main thread, so they can touch views
        // directly.
        StringRequest apiRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Each response starts a new list instead of clearing the old one.
                            // The adapter on screen keeps its list until loadViewSelling swaps
                            // in a new adapter, and loads under way at once never add into the
                            // same list.
                            modelsSelling = new ArrayList<>();
                            // The JSONArray constructor throws if the body is not an array, such
                            // as an error object. That jumps to the catch below, which hands the
                            // raw body to the auth check.
                            JSONArray array = new JSONArray(response);
                            // The placeholder is set before the items are parsed. If parsing fails
                            // later, the catch makes it visible again.
                            if (array.length() == 0) {
                                sellingBlank.setVisibility(View.VISIBLE);
                            } else {
                                sellingBlank.setVisibility(View.GONE);
                            }

                            // getInt, getString, getDouble and getJSONObject throw on a missing
                            // key or a value of the wrong type. One bad item aborts the whole
                            // list: the adapter is not swapped, the old rows stay, and the
                            // placeholder is shown.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                CowModel new_obj = new CowModel();
                                new_obj.setId(json.getInt("id"));
                                new_obj.setTag(json.getString("tag"));
                                new_obj.setFrom(json.getString("from"));
                                new_obj.setPicture(json.getString("picture"));
                                new_obj.setPrice(json.getDouble("price"));
                                // The marker records which row a model came from: "selling" here,
                                // "sold" and "trade" in the other two loaders.
                                new_obj.setMarker("selling");

                                // The age stays empty when year, month and day are all 0, because
                                // no branch matches. Year 0, month 3, day 2 reaches the third
                                // branch and gives "3 month/s 2 day/s".
                                String age = "";
                                JSONObject jsonAge = json.getJSONObject("age");
                                // The first branch that matches wins. Year 2, month 3, day 5 gives
                                // "2 year/s  3 month/s  5 day/s" with double spaces. Year 1, month
                                // 0, day 4 gives "1 year/s 4 day/s". Year 1, month 6, day 0 gives
                                // "1 year/s 6 month/s". Year 2 with month and day both 0 gives
                                // "2 year/s".
                                if (jsonAge.getInt("year") != 0 && jsonAge.getInt("month") != 0 && jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s  %d month/s  %d day/s", jsonAge.getInt("year"), jsonAge.getInt("month"), jsonAge.getInt("day"));
                                } else if (jsonAge.getInt("year") != 0 && jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s %d day/s", jsonAge.getInt("year"), jsonAge.getInt("day"));
                                } else if (jsonAge.getInt("month") != 0 && jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d month/s %d day/s", jsonAge.getInt("month"), jsonAge.getInt("day"));
                                } else if (jsonAge.getInt("year") != 0 && jsonAge.getInt("month") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s %d month/s", jsonAge.getInt("year"), jsonAge.getInt("month"));
                                } else if (jsonAge.getInt("year") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s", jsonAge.getInt("year"));
                                } else if (jsonAge.getInt("month") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d month/s", jsonAge.getInt("month"));
                                } else if (jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d day/s", jsonAge.getInt("day"));
                                }
                                new_obj.setAge(age);
                                modelsSelling.add(new_obj);
                            }
                            // Only reached when every item parsed, so a partly parsed list is
                            // never shown.
                            loadViewSelling();
                        } catch (JSONException e) {
                            // The auth check gets the raw body, since it was not a JSON array or
                            // did not match the expected shape.
                            prefManager.checkAuth(response,getActivity());
                            VolleyLog.d("Shed Buy", "Error: " + e.getMessage());
                            sellingBlank.setVisibility(View.VISIBLE);
                        }

                        // The log and the spinner stop run after both success and a parse failure.
                        // All three requests share one spinner, so it stops as soon as the first
                        // of them finishes.
                        Log.d("API RETURN ", response);
                        swipeRefresh.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure, the list and adapter are left alone, so rows from
                // an earlier load stay under the placeholder.
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Shed Buy", "Error: " + error.getMessage());
                swipeRefresh.setRefreshing(false);
                sellingBlank.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };

        // All three loaders use the tag "Shed Buy", so one cancel call in onDetach drops any of
        // them still waiting.
        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Shed Buy");
    }

    private void getSoldOnLoad() {
        // Each element of this reply wraps the cow's fields in a nested "cow" object, unlike the
        // selling reply.
        String url = prefManager.getAPIUrl("user/payment/wait");
        url = url + String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A fresh list, as in the selling loader, so the adapter on screen
                            // keeps its rows until loadViewSold swaps it.
                            modelsSold = new ArrayList<>();
                            JSONArray array = new JSONArray(response);
                            if (array.length() == 0) {
                                soldBlank.setVisibility(View.VISIBLE);
                            } else {
                                soldBlank.setVisibility(View.GONE);
                            }

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cow = array.getJSONObject(i);
                                // The id, tag, price and age are read from the nested object. A
                                // missing "cow" key throws and goes to the catch.
                                JSONObject json = cow.getJSONObject("cow");

                                CowModel new_obj = new CowModel();
                                new_obj.setId(json.getInt("id"));
                                new_obj.setTag(json.getString("tag"));
                                new_obj.setFrom(json.getString("from"));
                                new_obj.setPicture(json.getString("picture"));
                                new_obj.setPrice(json.getDouble("price"));
                                new_obj.setMarker("sold");

                                String age = "";
                                JSONObject jsonAge = json.getJSONObject("age");
                                // This is the same age ladder as the selling loader, and the first
                                // match wins. Year 3 with month and day both 0 passes over the
                                // first four branches and gives "3 year/s".
                                if (jsonAge.getInt("year") != 0 && jsonAge.getInt("month") != 0 && jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s  %d month/s  %d day/s", jsonAge.getInt("year"), jsonAge.getInt("month"), jsonAge.getInt("day"));
                                } else if (jsonAge.getInt("year") != 0 && jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s %d day/s", jsonAge.getInt("year"), jsonAge.getInt("day"));
                                } else if (jsonAge.getInt("month") != 0 && jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d month/s %d day/s", jsonAge.getInt("month"), jsonAge.getInt("day"));
                                } else if (jsonAge.getInt("year") != 0 && jsonAge.getInt("month") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s %d month/s", jsonAge.getInt("year"), jsonAge.getInt("month"));
                                } else if (jsonAge.getInt("year") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s", jsonAge.getInt("year"));
                                } else if (jsonAge.getInt("month") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d month/s", jsonAge.getInt("month"));
                                } else if (jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d day/s", jsonAge.getInt("day"));
                                }
                                new_obj.setAge(age);
                                modelsSold.add(new_obj);
                            }
                            // Reached only after every item parsed. The new adapter takes the list
                            // built just above.
                            loadViewSold();
                        } catch (JSONException e) {
                            // Anything that is not the expected array shape goes to the auth check
                            // with the raw body, then the placeholder is shown.
                            prefManager.checkAuth(response,getActivity());
                            VolleyLog.d("Shed Buy", "Error: " + e.getMessage());
                            soldBlank.setVisibility(View.VISIBLE);
                        }

                        Log.d("API RETURN ", response);
                        // Whichever of the three replies comes first stops the shared spinner.
                        swipeRefresh.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast uses getContext(), so it needs the fragment to still be attached when
                // the error arrives.
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Shed Buy", "Error: " + error.getMessage());
                swipeRefresh.setRefreshing(false);
                soldBlank.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };

        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Shed Buy");
    }

    private void getTradeOnLoad() {
        // Cows under trade tracking. Like the sold reply, each element nests its fields under
        // "cow".
        String url = prefManager.getAPIUrl("user/cows/selling/track");
        url = url + String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A fresh list again, so an earlier trade adapter keeps its own list
                            // until loadViewTrade replaces it.
                            modelsTrade = new ArrayList<>();
                            JSONArray array = new JSONArray(response);

                            // The placeholder is decided from the array length alone, before any
                            // item is read.
                            if (array.length() == 0) {
                                tradeBlank.setVisibility(View.VISIBLE);
                            } else {
                                tradeBlank.setVisibility(View.GONE);
                            }

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject cow = array.getJSONObject(i);
                                // The marker set below is "trade", and the card layout is shared
                                // through ShedAdapter.
                                JSONObject json = cow.getJSONObject("cow");

                                CowModel new_obj = new CowModel();
                                new_obj.setId(json.getInt("id"));
                                new_obj.setTag(json.getString("tag"));
                                new_obj.setFrom(json.getString("from"));
                                new_obj.setPicture(json.getString("picture"));
                                new_obj.setPrice(json.getDouble("price"));
                                new_obj.setMarker("trade");

                                String age = "";
                                // Same ladder as the other loaders. Year 0, month 0, day 9 falls
                                // through to the last branch and gives "9 day/s".
                                JSONObject jsonAge = json.getJSONObject("age");
                                if (jsonAge.getInt("year") != 0 && jsonAge.getInt("month") != 0 && jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s  %d month/s  %d day/s", jsonAge.getInt("year"), jsonAge.getInt("month"), jsonAge.getInt("day"));
                                } else if (jsonAge.getInt("year") != 0 && jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s %d day/s", jsonAge.getInt("year"), jsonAge.getInt("day"));
                                } else if (jsonAge.getInt("month") != 0 && jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d month/s %d day/s", jsonAge.getInt("month"), jsonAge.getInt("day"));
                                } else if (jsonAge.getInt("year") != 0 && jsonAge.getInt("month") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s %d month/s", jsonAge.getInt("year"), jsonAge.getInt("month"));
                                } else if (jsonAge.getInt("year") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d year/s", jsonAge.getInt("year"));
                                } else if (jsonAge.getInt("month") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d month/s", jsonAge.getInt("month"));
                                } else if (jsonAge.getInt("day") != 0) {
                                    age = String.format(Locale.ENGLISH, "%d day/s", jsonAge.getInt("day"));
                                }
                                new_obj.setAge(age);
                                modelsTrade.add(new_obj);
                            }
                            // Only a list that parsed in full replaces the adapter on screen.
                            loadViewTrade();
                        } catch (JSONException e) {
                            // This catch does not call the auth check. A body that is not a JSON
                            // array here is only logged, and the placeholder is shown.
                            VolleyLog.d("Shed Buy", "Error: " + e.getMessage());
                            tradeBlank.setVisibility(View.VISIBLE);
                        }

                        Log.d("API RETURN ", response);
                        swipeRefresh.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any of the three rows failing shows the same "Server Error" toast, so two
                // failures show it twice.
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Shed Buy", "Error: " + error.getMessage());
                swipeRefresh.setRefreshing(false);
                tradeBlank.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };

        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Shed Buy");
    }

    @Override
    public void onDetach() {
        // The super call runs first; the cancel then uses the shared tag so no queued reply runs
        // against this fragment.
        super.onDetach();
        // Replies that come after this would find no context.
        Api.getInstance(getContext()).cancelPendingRequests("Shed Buy");
    }

    @Override
    public void onRefresh() {
        // Same three calls as onResume. Each reply builds its own list and adapter, so a refresh
        // that overlaps an earlier load still ends with the newest reply on screen for each row.
        getSellingOnLoad();
        getSoldOnLoad();
        getTradeOnLoad();
    }
}
