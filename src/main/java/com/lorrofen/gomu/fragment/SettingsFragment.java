/*
 * Fills the settings screen's vertical list with the user's notifications. On each view creation
 * it sends a GET to "api/user/notifications" with the saved token. Each element of the reply's
 * "result" array becomes a CowModel carrying only a tag and a picture name, and the list is handed
 * to NotificationListAdapter. No other model field is set. A token error shows the session
 * warning, and the request is tagged so onDetach can cancel it.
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
import com.lorrofen.gomu.adapter.NotificationListAdapter;
import com.lorrofen.gomu.model.CowModel;
import com.lorrofen.gomu.service.Api;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings: the user's notifications, each naming a cow.
 */
public class SettingsFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Gets its adapter only once a reply parses, so it stays empty after any failure.
     */
    private RecyclerView notificationRecyclerView;
    PreferenceManager prefManager;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, which reads the server address and token from it.
        prefManager = new PreferenceManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        notificationRecyclerView = rootView.findViewById(R.id.recycler_list);
        notificationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Called on every view creation, so a recreated view fetches the notifications again.
        getNotificationOnLoad();
        return rootView;
    }

    private void getNotificationOnLoad() {
        String url = prefManager.getAPIUrl("user/notifications");
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not an object with a "result" array throws into the catch.
                    JSONArray array = new JSONObject(response).getJSONArray("result");
                    ArrayList<CowModel> models = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        CowModel new_obj = new CowModel();
                        new_obj.setTag(json.getString("tag"));
                        // Each element needs both "tag" and "picture". One missing key throws and
                        // drops the whole list, not just that row.
                        new_obj.setPicture(json.getString("picture"));
                        models.add(new_obj);
                    }
                    // A fresh adapter replaces any earlier one, so only the latest reply is shown.
                    notificationRecyclerView.setAdapter(new NotificationListAdapter(models, getActivity()));
                } catch (JSONException e) {
                    // Shows a warning only when the body's "error" is "token_invalid".
                    prefManager.checkAuth(response, getActivity());
                    VolleyLog.d("Notification", "Error: " + e.getMessage());
                }
                Log.d("API RETURN ", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and HTTP error codes land here instead of in the listener
                // above.
                Toast.makeText(getContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Notification", "Error: " + error.getMessage());
            }
        });

        // The tag "Notification" must match the cancel call in onDetach.
        Api.getInstance(getContext()).addToRequestQueue(apiRequest, "Notification");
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
        Api.getInstance(getContext()).cancelPendingRequests("Notification");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
