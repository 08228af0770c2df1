/*
 * Shows the cattle market list: it fetches cows on sale from the cows/market endpoint with the
 * current poster, price and weight filter, turns each JSON item into a CowModel and puts them in a
 * RecyclerView as a two-column grid or a vertical list. The shared models list is filled only by
 * the market reply and is then reordered in place by the sort dialog, and every redraw goes
 * through loadSaleView, which builds a new adapter over that list. A second request reads the cart
 * total for the badge. Both requests run on view creation, on pull-to-refresh and on resume when
 * the cart preference reads "add", and the filter dialog's SAVE reruns the market fetch.
 */
package com.lorrofen.gomu.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.lorrofen.gomu.CartActivity;
import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.adapter.SaleGridAdapter;
import com.lorrofen.gomu.adapter.SaleListAdapter;
import com.lorrofen.gomu.model.CowModel;
import com.lorrofen.gomu.service.Api;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays the cows on sale (market)
 */
public class SaleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards to it only
     * while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView saleRecyclerView;

    /**
     * Cows currently shown. It is replaced by a new list on each market reply and sorted in place
     * by the sort dialog, so the adapters must be rebuilt through loadSaleView to see either
     * change.
     */
    private ArrayList<CowModel> models;
    /**
     * Both managers are built once in onCreateView and swapped onto the RecyclerView by
     * loadSaleView, so toggling the view style keeps reusing them.
     */
    private RecyclerView.LayoutManager saleGridLayoutManager;
    private RecyclerView.LayoutManager saleListLayoutManager;
    /**
     * Either "grid" or "list"; it starts as "grid" in onCreate and is flipped by the switch_view
     * icon.
     */
    private String viewStyle;

    private ImageView switch_view;
    /**
     * Cart count badge, shown with the total only when getTotalCart reads a total above zero.
     */
    private TextView badge;
    /**
     * Source of the API URL, auth token and cart flag read by this fragment.
     */
    PreferenceManager prefManager;

    // Default filter value
    String postedBy;
    /**
     * The filter bounds are held as strings because they go both into Float.valueOf for the
     * seekbar start values and straight into the market URL; the dialog listeners overwrite them
     * with String.valueOf of the seekbar numbers.
     */
    String minPrice;
    String maxPrice;
    String minWeight;
    String maxWeight;

    public SaleFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with an empty argument bundle; no arguments are read in this class.
     */
    public static SaleFragment newInstance() {
        SaleFragment fragment = new SaleFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Grid is the starting layout. It is set once per fragment instance, not each time the
        // view is created.
        viewStyle = "grid";
        prefManager = new PreferenceManager(getActivity());
        // Starts empty, so a redraw before the first market reply shows no cows.
        models = new ArrayList<CowModel>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sale, container, false);

        badge = rootView.findViewById(R.id.badge);

        // Initial filter values
        postedBy = "";
        // These defaults are reset whenever the view is created: all posters, price 0 to 9000 and
        // weight 0 to 1000. They are also the seekbar start values the filter dialog opens with.
        minPrice = "0"; maxPrice = "9000";
        minWeight = "0"; maxWeight = "1000";

        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(this);
        saleRecyclerView = rootView.findViewById(R.id.sale_list);
        switch_view = rootView.findViewById(R.id.switch_view);
        ImageView cart = rootView.findViewById(R.id.cart);
        Button filterBtn = rootView.findViewById(R.id.filter_button);
        Button sortBtn = rootView.findViewById(R.id.sort_button);

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });

        sortBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSortDialog();
            }
        });

        // Two columns in grid mode; the list manager below is vertical and not reversed.
        saleGridLayoutManager = new GridLayoutManager(getContext(), 2);
        saleListLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        switch_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the style, sets the icon for the new style, then rebuilds the adapter over
                // the current models without refetching.
                if (viewStyle.equals("grid")){
                    viewStyle = "list";
                    switch_view.setImageResource(R.drawable.listicon);
                } else {
                    viewStyle = "grid";
                    switch_view.setImageResource(R.drawable.gridicon);
                }
                loadSaleView();
            }
        });


        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CartActivity.class);
                startActivity(intent);
            }
        });

        // Both requests start together, and each reply redraws the list from models, so the order
        // in which they arrive does not change what ends up shown.
        getTotalCart();

        // get cow sale by default filter on load
        getSaleOnLoad();

        return rootView;
    }

    @Override
    public void onResume() {
        // The cart preference works as a one-shot flag. When it reads "add", both the cart total
        // and the market list are refetched and the flag is set to "updated", so the next resume
        // skips them. A null value skips the refresh.
        if (prefManager.getCart() != null){
            if (prefManager.getCart().equals("add")){
                getTotalCart();
                getSaleOnLoad();
                prefManager.setCart("updated");
            }
        }

        super.onResume();
    }

    /**
     * Each call builds a fresh adapter over the current models reference. That is why it runs
     * after every market reply, when models is a new list, and after every in-place sort.
     */
    private void loadSaleView() {
        if (viewStyle.equals("grid")){
            saleRecyclerView.setLayoutManager(saleGridLayoutManager);
            RecyclerView.Adapter saleAdapter = new SaleGridAdapter(models, getActivity());
            saleRecyclerView.setAdapter(saleAdapter);
        } else {
            saleRecyclerView.setLayoutManager(saleListLayoutManager);
            RecyclerView.Adapter saleAdapter = new SaleListAdapter(models, getActivity());
            saleRecyclerView.setAdapter(saleAdapter);
        }
    }

    /**
     * Passes the uri to the host when one is attached; with no host it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Hosts must implement this, because onAttach throws otherwise.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public void showSortDialog() {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Sort By");
        // The item index picks the comparator, so the order of entries in R.array.sale_sort must
        // match these cases. An index outside 0 to 7 leaves the order untouched but still redraws.
        // The sorted order lasts only until the next market reply, which replaces models in the
        // order the reply gives.
        builder.setItems(R.array.sale_sort, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Collections.sort(models, new CowPriceLowHighComparator());
                        break;
                    case 1:
                        Collections.sort(models, new CowPriceHighLowComparator());
                        break;
                    case 2:
                        Collections.sort(models, new CowWeightLowHighComparator());
                        break;
                    case 3:
                        Collections.sort(models, new CowWeightHighLowComparator());
                        break;
                    case 4:
                        Collections.sort(models, new CowHeightLowHighComparator());
                        break;
                    case 5:
                        Collections.sort(models, new CowHeightHighLowComparator());
                        break;
                    case 6:
                        Collections.sort(models, new CowNewestComparator());
                        break;
                    case 7:
                        Collections.sort(models, new CowAgeComparator());
                        break;
                }
                loadSaleView();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void showFilterDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Filter By");

        // Inflated with a null parent because the dialog supplies its own container through
        // setView.
        View dialogView = inflater.inflate(R.layout.sale_filter_alert, null);

        // Crystal Range Seekbar - Price
        final TextView priceMin = dialogView.findViewById(R.id.price_min);
        final TextView priceMax = dialogView.findViewById(R.id.price_max);
        CrystalRangeSeekbar price = dialogView.findViewById(R.id.range_price);

        // The seekbars open at the last chosen bounds; with the defaults, the price bar opens at 0
        // and 9000.
        price.setMinStartValue(Float.valueOf(minPrice)).setMaxStartValue(Float.valueOf(maxPrice)).apply();
        // Each move writes the new bounds straight into the fragment fields, so they are already
        // stored before SAVE. CANCEL only dismisses the dialog, and the moved values stay for the
        // next fetch.
        price.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                priceMin.setText("RM" + minValue);
                priceMax .setText("RM" + maxValue);

                minPrice = String.valueOf(minValue);
                maxPrice = String.valueOf(maxValue);
            }
        });

        // Crystal Range Seekbar - Weight
        final TextView weightMin = dialogView.findViewById(R.id.weight_min);
        final TextView weightMax = dialogView.findViewById(R.id.weight_max);
        CrystalRangeSeekbar weight = dialogView.findViewById(R.id.range_weight);

        weight.setMinStartValue(Float.valueOf(minWeight)).setMaxStartValue(Float.valueOf(maxWeight)).apply();
        // Works like the price bar, with a KG suffix; these fields feed minweight and maxweight in
        // the URL.
        weight.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                weightMin.setText(minValue + "KG");
                weightMax .setText(maxValue + "KG");

                minWeight = String.valueOf(minValue);
                maxWeight = String.valueOf(maxValue);
            }
        });

        final ToggleButton filterAll = dialogView.findViewById(R.id.filter_all);
        final ToggleButton filterSeller = dialogView.findViewById(R.id.filter_seller);
        final ToggleButton filterGomu = dialogView.findViewById(R.id.filter_gomu);

        // Check posted by
        if (postedBy.equals("")){
            filterAll.setChecked(true);
        }

        if (postedBy.equals("seller")){
            filterSeller.setChecked(true);
        }

        if (postedBy.equals("gomu")){
            filterGomu.setChecked(true);
        }

        // The three toggles act as one choice: a click sets postedBy to that toggle's value and
        // unchecks the other two.
        filterAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                postedBy = "";
                filterSeller.setChecked(false);
                filterGomu.setChecked(false);
            }
        });

        filterSeller.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                postedBy = "seller";
                filterAll.setChecked(false);
                filterGomu.setChecked(false);
            }
        });

        filterGomu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                postedBy = "gomu";
                filterSeller.setChecked(false);
                filterAll.setChecked(false);
            }
        });

        builder.setView(dialogView);

        // SAVE refetches using the bounds and poster already stored by the listeners above.
        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getSaleOnLoad();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        // AlertDialog.getButton returns the buttons only once the dialog is shown, so the colours
        // are set in the show listener.
        dialog.setOnShowListener( new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
            }
        });
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any context that does not implement OnFragmentInteractionListener makes attaching fail
        // with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Replies that come after this would find no context.
        Api.getInstance(getContext()).cancelPendingRequests("Cow On Sale");
        Api.getInstance(getContext()).cancelPendingRequests("Total Cart");
    }

    @Override
    public void onRefresh() {
        // Both requests stop the spinner on reply or error, so the first answer to arrive ends the
        // refresh animation.
        getSaleOnLoad();
        getTotalCart();
    }

    // Sort: New to old
    public class CowNewestComparator implements Comparator<CowModel>
    {
        @Override
        public int compare(CowModel left, CowModel right) {
            // Compares right to left, so later posted dates come first.
            return right.getDatePosted().compareTo(left.getDatePosted());
        }
    }

    // Sort: Younger > Older
    public class CowAgeComparator implements Comparator<CowModel>
    {
        @Override
        public int compare(CowModel left, CowModel right) {
            // Ascending on the packed year, month and day number built in getSaleOnLoad; for
            // example, 3 months (300) sorts before 1 year (10000).
            return left.getAgeRaw() - right.getAgeRaw();
        }
    }

    // Sort: Higher > Shorter
    public class CowHeightHighLowComparator implements Comparator<CowModel>
    {
        @Override
        public int compare(CowModel left, CowModel right) {
            // Arguments are reversed for tallest first; a missing height was stored as "0" and
            // sorts as zero.
            return Double.compare(Double.parseDouble(right.getHeight()), Double.parseDouble(left.getHeight()));
        }
    }

    // Sort: Shorter > Higher
    public class CowHeightLowHighComparator implements Comparator<CowModel>
    {
        @Override
        public int compare(CowModel left, CowModel right) {
            // Shortest first. The stored heights are strings, so they are compared as numbers.
            return Double.compare(Double.parseDouble(left.getHeight()), Double.parseDouble(right.getHeight()));
        }
    }

    // Sort: Heavier > Lighter
    public class CowWeightHighLowComparator implements Comparator<CowModel>
    {
        @Override
        public int compare(CowModel left, CowModel right) {
            // Arguments are reversed for heaviest first; a missing weight was stored as "0" and
            // sorts as zero.
            return Double.compare(Double.parseDouble(right.getWeight()), Double.parseDouble(left.getWeight()));
        }
    }

    // Sort: Lighter > Heavier
    public class CowWeightLowHighComparator implements Comparator<CowModel>
    {
        @Override
        public int compare(CowModel left, CowModel right) {
            // Lightest first. The stored weights are strings, so they are compared as numbers.
            return Double.compare(Double.parseDouble(left.getWeight()), Double.parseDouble(right.getWeight()));
        }
    }

    // Sort: Expensive > Cheaper
    public class CowPriceHighLowComparator implements Comparator<CowModel>
    {
        @Override
        public int compare(CowModel left, CowModel right) {
            // Prices are already doubles, so no parsing is needed; putting right before left gives
            // the highest price first.
            return Double.compare(right.getPrice(), left.getPrice());
        }
    }

    // Sort: Cheaper > Expensive
    public class CowPriceLowHighComparator implements Comparator<CowModel>
    {
        @Override
        public int compare(CowModel left, CowModel right) {
            // Lowest price first.
            return Double.compare(left.getPrice(), right.getPrice());
        }
    }



    // Get cow on sale filterby posted by, sortby newest, info loaded on first time open
    private void getSaleOnLoad(){
        // Build API request, method : GET
        String url = prefManager.getAPIUrl("cows/market");
        // Every filter field goes into the query as it stands, and sortby is fixed. With the
        // defaults the query is
        // ?postedby=&sortby=-newest&minprice=0&maxprice=9000&minweight=0&maxweight=1000, followed
        // by &token= and the stored auth token.
        url += String.format(Locale.ENGLISH,
            "?postedby=%s" +
            "&sortby=-newest" +
            "&minprice=%s" +
            "&maxprice=%s" +
            "&minweight=%s" +
            "&maxweight=%s" +
            "&token=%s",
                postedBy, minPrice, maxPrice, minWeight, maxWeight, prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The field is replaced with a new list, not cleared, once the reply is
                    // here. Until then the cows shown stay, for the cart total's redraw and
                    // the sort dialog.
                    models = new ArrayList<CowModel>();
                    JSONObject jObj = new JSONObject(response);
                    // The reply must be an object holding a result array; anything else lands in
                    // the JSONException branch.
                    JSONArray json_array = jObj.getJSONArray("result");

                    for (int i = 0; i < json_array.length(); i++) {
                        JSONObject json = json_array.getJSONObject(i);

                        CowModel new_obj = new CowModel();

                        // All of these keys are required. A missing one throws JSONException,
                        // which ends the loop and skips the redraw, leaving models holding only
                        // the cows parsed before it.
                        new_obj.setId(json.getInt("id"));
                        new_obj.setTag(json.getString("tag"));
                        new_obj.setFrom(json.getString("from"));
                        new_obj.setPicture(json.getString("picture"));
                        new_obj.setPrice(json.getDouble("price"));
                        new_obj.setCompliance(json.getString("compliance"));

                        // Height and weight, "0" when missing
                        if (!json.has("current_weight") || json.getString("current_weight").equals("null")){
                            new_obj.setWeight("0");
                        } else {
                            new_obj.setWeight(json.getString("current_weight"));
                        }

                        if (!json.has("current_height") || json.getString("current_height").equals("null")){
                            new_obj.setHeight("0");
                        } else {
                            new_obj.setHeight(json.getString("current_height"));
                        }

                        // Age - input
                        String age = "";
                        int year=0, month=0, day=0;
                        JSONObject jsonAge = json.getJSONObject("age");

                        // The branches run from all three parts present down to one, and each
                        // leaves the zero parts out of the text. The raw number packs year*10000 +
                        // month*100 + day: 2 years 3 months 5 days gives "2 year/s  3 month/s  5
                        // day/s" and 20305, while 1 year 0 months 4 days gives "1 year/s 4 day/s"
                        // and 10004. All zeros leave an empty text and 0.
                        if (jsonAge.getInt("year") != 0 && jsonAge.getInt("month") != 0 && jsonAge.getInt("day") != 0){
                            age = String.format(Locale.ENGLISH, "%d year/s  %d month/s  %d day/s", jsonAge.getInt("year"), jsonAge.getInt("month"), jsonAge.getInt("day"));
                            year = jsonAge.getInt("year") * 10000;
                            month = jsonAge.getInt("month") * 100;
                            day = jsonAge.getInt("day");
                        } else if (jsonAge.getInt("year") != 0 && jsonAge.getInt("day") != 0){
                            age = String.format(Locale.ENGLISH, "%d year/s %d day/s", jsonAge.getInt("year"), jsonAge.getInt("day"));
                            year = jsonAge.getInt("year") * 10000;
                            day = jsonAge.getInt("day");
                        } else if (jsonAge.getInt("month") != 0 && jsonAge.getInt("day") != 0){
                            age = String.format(Locale.ENGLISH, "%d month/s %d day/s", jsonAge.getInt("month"), jsonAge.getInt("day"));
                            month = jsonAge.getInt("month") * 100;
                            day = jsonAge.getInt("day");
                        } else if (jsonAge.getInt("year") != 0 && jsonAge.getInt("month") != 0){
                            age = String.format(Locale.ENGLISH, "%d year/s %d month/s", jsonAge.getInt("year"), jsonAge.getInt("month"));
                            year = jsonAge.getInt("year") * 10000;
                            month = jsonAge.getInt("month") * 100;
                        } else if (jsonAge.getInt("year") != 0){
                            age = String.format(Locale.ENGLISH, "%d year/s", jsonAge.getInt("year"));
                            year = jsonAge.getInt("year") * 10000;
                        } else if (jsonAge.getInt("month") != 0){
                            age = String.format(Locale.ENGLISH, "%d month/s", jsonAge.getInt("month"));
                            month = jsonAge.getInt("month") * 100;
                        } else if (jsonAge.getInt("day") != 0){
                            age = String.format(Locale.ENGLISH, "%d day/s", jsonAge.getInt("day"));
                            day = jsonAge.getInt("day");
                        }

                        new_obj.setAge(age);
                        new_obj.setAgeRaw( year + month + day );

                        // Posted time, given in UTC
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date time = null;

                        // Times are read as UTC. If posted_at does not match yyyy-MM-dd HH:mm:ss,
                        // the error is only printed and the cow is kept with a null date.
                        try {
                            df.setTimeZone(TimeZone.getTimeZone("UTC"));
                            time = df.parse(json.getString("posted_at"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        new_obj.setDatePosted(time);

                        models.add(new_obj);
                    }

                    // Load based on grid or list view
                    loadSaleView();
                } catch (JSONException e) {
                    // On bad JSON, the raw reply is handed to prefManager.checkAuth together with
                    // the activity.
                    prefManager.checkAuth(response, getActivity());

                    // JSON error
                    VolleyLog.d("Cow On Sale", "Error: " + e.getMessage());
                }
                Log.d("API RETURN ", response);
                // Reached on success and on bad JSON alike, so the pull-to-refresh spinner stops
                // after any reply.
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, models is left as it was and the spinner stops.
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Cow On Sale", "Error: " + error.getMessage());
                swipeRefresh.setRefreshing(false);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // No body parameters are sent; every input travels in the URL query.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // The tag matches the one cancelled in onDetach.
        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Cow On Sale");
    }



    // Get total cart info, update badge
    public void getTotalCart(){
        // Build API request, method : GET
        String url = prefManager.getAPIUrl("user/cart/total");
        // The cart total request needs only the auth token.
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Expects result to be an integer count.
                    int total = jObj.getInt("result");

                    // Show badge only when total is more than 0
                    if (total > 0){
                        badge.setVisibility(View.VISIBLE);
                        badge.setText(String.valueOf(total));
                    } else {
                        badge.setVisibility(View.INVISIBLE);
                    }

                    // Redraws the current models; before the first market reply, that is the empty
                    // list from onCreate.
                    loadSaleView();
                } catch (JSONException e) {
                    prefManager.checkAuth(response, getActivity());

                    // JSON error
                    VolleyLog.d("Total Cart", "Error: " + e.getMessage());
                }
                Log.d("API RETURN ", response);

                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Total Cart", "Error: " + error.getMessage());

                swipeRefresh.setRefreshing(false);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // Tagged "Total Cart" so onDetach can cancel it.
        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Total Cart");
    }
}
