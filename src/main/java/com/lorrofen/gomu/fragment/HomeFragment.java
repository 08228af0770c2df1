/*
 * Builds the home tab. It has two horizontal card lists filled from the server, a "see all" link
 * that calls clickSale on the host, and three buttons that open SubPageActivity for news, events
 * or careers. Each time the view is created it fires two independent GET requests, one for open
 * bulk sales and one for the newest market cows. Each request is tagged so onDetach can cancel it.
 * Both replies become CowModel lists for HomeAdapter: sales get the "sales" marker, while market
 * cows get none. ageText turns the server's year, month and day counts into text.
 */
package com.lorrofen.gomu.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lorrofen.gomu.HomeActivity;
import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.adapter.HomeAdapter;
import com.lorrofen.gomu.homeSubPage.SubPageActivity;
import com.lorrofen.gomu.model.CowModel;
import com.lorrofen.gomu.service.Api;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home tab: the open bulk sales and the newest cows on the market as cards, and the buttons to
 * the news, events and careers pages.
 */
public class HomeFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Both lists are set in onCreateView. Each gets its adapter only when the matching reply
     * parses, so it stays empty after a failure.
     */
    private RecyclerView salesRecyclerView, cowsRecyclerView;
    PreferenceManager prefManager;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateView starts the requests that read the server
        // address and token from it.
        prefManager = new PreferenceManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        salesRecyclerView = rootView.findViewById(R.id.recycler_home_sales);
        salesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        cowsRecyclerView = rootView.findViewById(R.id.recycler_home_cows);
        cowsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // The cast requires the host to be HomeActivity; any other host throws ClassCastException
        // on tap.
        rootView.findViewById(R.id.see_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).clickSale();
            }
        });
        setPageButton(rootView, R.id.news_button, "news");
        setPageButton(rootView, R.id.events_button, "events");
        setPageButton(rootView, R.id.careers_button, "careers");

        // Runs on every onCreateView, so a recreated view fetches both lists again. The two
        // replies may arrive in either order.
        getSalesOnLoad();
        getCowsOnLoad();
        return rootView;
    }

    private void setPageButton(View rootView, int id, final String page) {
        rootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "page" extra carries "news", "events" or "careers", as passed by the three
                // calls above.
                Intent intent = new Intent(getActivity(), SubPageActivity.class);
                intent.putExtra("page", page);
                startActivity(intent);
            }
        });
    }

    // Open bulk sales; the title is shown as the tag and the "sales" marker opens CowBulkActivity
    private void getSalesOnLoad() {
        String url = prefManager.getAPIUrl("sales");
        // With the saved server address as base, this asks for "api/sales?token=" plus the token.
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be an object with a "result" array. Anything else throws into
                    // the catch, and the list gets no adapter.
                    JSONArray array = new JSONObject(response).getJSONArray("result");
                    ArrayList<CowModel> models = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        CowModel new_obj = new CowModel();
                        // Any element missing id, title, price or picture throws and drops the
                        // whole batch, not just that card.
                        new_obj.setId(json.getInt("id"));
                        new_obj.setTag(json.getString("title"));
                        new_obj.setPrice(json.getDouble("price"));
                        new_obj.setPicture(json.getString("picture"));
                        // The source is fixed here rather than read from the reply. The market
                        // cows below take "from" from each element instead.
                        new_obj.setFrom("seller");
                        new_obj.setMarker("sales");
                        models.add(new_obj);
                    }
                    // A new adapter replaces any earlier one, so a repeated load shows only the
                    // latest reply.
                    salesRecyclerView.setAdapter(new HomeAdapter(models, getActivity()));
                } catch (JSONException e) {
                    // Shows the session warning only for a "token_invalid" error body.
                    prefManager.checkAuth(response, getActivity());
                    VolleyLog.d("Home Sales", "Error: " + e.getMessage());
                }
                Log.d("API RETURN ", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error codes come here, and the list stays as it was.
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Home Sales", "Error: " + error.getMessage());
            }
        });

        // The tag must stay "Home Sales" to match the cancel call in onDetach.
        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Home Sales");
    }

    // Newest market cows, unfiltered; no marker, so a card opens CowInfoActivity ready to buy
    private void getCowsOnLoad() {
        String url = prefManager.getAPIUrl("cows/market");
        // Every filter is sent empty; only sortby and token carry values.
        url += String.format(Locale.ENGLISH,
                "?postedby=&sortby=-newest&minprice=&maxprice=&minweight=&maxweight=&token=%s",
                prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("result");
                    ArrayList<CowModel> models = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        CowModel new_obj = new CowModel();
                        new_obj.setId(json.getInt("id"));
                        new_obj.setTag(json.getString("tag"));
                        new_obj.setFrom(json.getString("from"));
                        new_obj.setPicture(json.getString("picture"));
                        new_obj.setPrice(json.getDouble("price"));
                        // A missing or malformed age object throws and, like any other missing
                        // field, drops the whole list.
                        new_obj.setAge(ageText(json.getJSONObject("age")));
                        // setWeight is skipped when the key is missing and also for a JSON null,
                        // which getString returns as the text "null".
                        if (json.has("current_weight") && !json.getString("current_weight").equals("null")) {
                            new_obj.setWeight(json.getString("current_weight"));
                        }
                        models.add(new_obj);
                    }
                    cowsRecyclerView.setAdapter(new HomeAdapter(models, getActivity()));
                } catch (JSONException e) {
                    prefManager.checkAuth(response, getActivity());
                    VolleyLog.d("Home Cows", "Error: " + e.getMessage());
                }
                Log.d("API RETURN ", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Home Cows", "Error: " + error.getMessage());
            }
        });

        // The tag must stay "Home Cows" to match onDetach.
        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Home Cows");
    }

    // The same age text as the sale tab: only the nonzero parts
    private static String ageText(JSONObject age) throws JSONException {
        // Missing keys throw JSONException to the caller. Any nonzero value counts, so negatives
        // are shown too. For example, 2, 3, 4 gives "2 year/s  3 month/s  4 day/s", with two
        // spaces between parts. 1, 0, 5 gives "1 year/s 5 day/s", and 0, 3, 0 gives "3 month/s".
        int year = age.getInt("year"), month = age.getInt("month"), day = age.getInt("day");
        if (year != 0 && month != 0 && day != 0)
            return String.format(Locale.ENGLISH, "%d year/s  %d month/s  %d day/s", year, month, day);
        else if (year != 0 && day != 0)
            return String.format(Locale.ENGLISH, "%d year/s %d day/s", year, day);
        else if (month != 0 && day != 0)
            return String.format(Locale.ENGLISH, "%d month/s %d day/s", month, day);
        else if (year != 0 && month != 0)
            return String.format(Locale.ENGLISH, "%d year/s %d month/s", year, month);
        else if (year != 0)
            return String.format(Locale.ENGLISH, "%d year/s", year);
        else if (month != 0)
            return String.format(Locale.ENGLISH, "%d month/s", month);
        else if (day != 0)
            return String.format(Locale.ENGLISH, "%d day/s", day);
        // When all three values are zero, the age label is empty.
        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; attaching to any other activity throws here.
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
        Api.getInstance(getContext()).cancelPendingRequests("Home Sales");
        // Volley never calls the listeners of a cancelled request, so neither the list setters nor
        // the error toasts run against a detached fragment.
        Api.getInstance(getContext()).cancelPendingRequests("Home Cows");
    }

    /**
     * Any activity hosting this fragment must implement this, as onAttach enforces.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
