/*
 * Shows the user's planner as a vertical list. On each view creation it fetches "api/user/planner"
 * with the saved token. Each element of the reply's "result" array becomes a PlannerModel holding
 * its info and marker strings. The list gets its adapter only after a reply parses fully. A token
 * error shows the session warning, and the request is tagged so onDetach can cancel it.
 */
package com.lorrofen.gomu.fragment;

import android.content.Context;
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
import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.adapter.PlannerListAdapter;
import com.lorrofen.gomu.model.PlannerModel;
import com.lorrofen.gomu.service.Api;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's planner: what was bought, sold and transferred.
 */
public class PlannerFragment extends Fragment {
    /**
     * Set only while attached; the host must implement the listener or onAttach throws.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView plannerRecyclerView;
    PreferenceManager prefManager;

    public PlannerFragment() {
        // Required empty public constructor
    }

    public static PlannerFragment newInstance() {
        PlannerFragment fragment = new PlannerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, which needs it for the server address and token.
        prefManager = new PreferenceManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        plannerRecyclerView = rootView.findViewById(R.id.recycler_list);
        // A LinearLayoutManager given only a context lays items out vertically, top to bottom, in
        // the server's order.
        plannerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Runs on every view creation, so a recreated view fetches the planner again.
        getPlannerOnLoad();
        return rootView;
    }

    private void getPlannerOnLoad() {
        String url = prefManager.getAPIUrl("user/planner");
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not an object with a "result" array throws into the catch,
                    // and the list stays empty.
                    JSONArray array = new JSONObject(response).getJSONArray("result");
                    ArrayList<PlannerModel> models = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        PlannerModel new_obj = new PlannerModel();
                        new_obj.setInfo(json.getString("info"));
                        // Both fields are read as strings and both are required. One element
                        // lacking either throws, and the whole list is dropped.
                        new_obj.setMarker(json.getString("marker"));
                        models.add(new_obj);
                    }
                    // Each reply builds a fresh adapter, replacing any earlier one.
                    plannerRecyclerView.setAdapter(new PlannerListAdapter(models, getActivity()));
                } catch (JSONException e) {
                    // Shows the session warning only if the body is JSON with the "token_invalid"
                    // error.
                    prefManager.checkAuth(response, getActivity());
                    VolleyLog.d("Planner", "Error: " + e.getMessage());
                }
                Log.d("API RETURN ", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error codes come here, and the list stays as it was.
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Planner", "Error: " + error.getMessage());
            }
        });

        // The tag "Planner" must match the one cancelled in onDetach.
        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Planner");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            // The host must implement the listener; any other activity throws on attach.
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
        Api.getInstance(getContext()).cancelPendingRequests("Planner");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
