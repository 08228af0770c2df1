/*
 * Lists news, events or careers fetched from the server, chosen by the "page" string extra.
 * onCreate sets the title to the upper-cased page name and a vertical list, then getPageOnLoad
 * queues a GET for the matching endpoint with the auth token. readNews, readEvents or readCareers
 * turn the reply's "result" array into models, which go to the matching adapter. A reply that does
 * not parse goes to the preference manager's auth check, and a network or HTTP failure shows a
 * "Server Error" toast.
 */
package com.lorrofen.gomu.homeSubPage;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.adapter.SubCareersListAdapter;
import com.lorrofen.gomu.adapter.SubEventsListAdapter;
import com.lorrofen.gomu.adapter.SubNewsListAdapter;
import com.lorrofen.gomu.model.CareersModel;
import com.lorrofen.gomu.model.EventsModel;
import com.lorrofen.gomu.model.NewsModel;
import com.lorrofen.gomu.service.Api;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One of the home tab's list pages, named by the "page" extra: "news", "events" or "careers".
 */
public class SubPageActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * The "page" extra, read in onCreate and compared again when the reply arrives; a missing
     * extra makes toUpperCase throw in onCreate.
     */
    private String page;
    PreferenceManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_page);

        prefManager = new PreferenceManager(this);
        page = getIntent().getStringExtra("page");

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.page_title)).setText(page.toUpperCase(Locale.ENGLISH));

        recyclerView = findViewById(R.id.recycler_list);
        // A vertical list; the adapter is set only once the reply has been parsed, so the list
        // stays empty until then.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        getPageOnLoad();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void getPageOnLoad() {
        // News are served as "activities"
        String url = prefManager.getAPIUrl(page.equals("news") ? "activities" : page);
        // The token goes in the query string; the English locale keeps the formatting independent
        // of the device language.
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body must be an object whose "result" is an array, otherwise a
                    // JSONException skips setting any adapter.
                    JSONArray array = new JSONObject(response).getJSONArray("result");
                    // Any page name other than news or events is treated as careers.
                    if (page.equals("news")) {
                        recyclerView.setAdapter(new SubNewsListAdapter(readNews(array), SubPageActivity.this));
                    } else if (page.equals("events")) {
                        recyclerView.setAdapter(new SubEventsListAdapter(readEvents(array), SubPageActivity.this));
                    } else {
                        recyclerView.setAdapter(new SubCareersListAdapter(readCareers(array), SubPageActivity.this));
                    }
                } catch (JSONException e) {
                    // A body without a parseable result array, such as the reply to a rejected
                    // token, goes with its raw text to checkAuth; AuthTest expects this path to
                    // show the invalid-session toast.
                    prefManager.checkAuth(response, getBaseContext());
                    VolleyLog.d("Home Page", "Error: " + e.getMessage());
                }
                // Logged after the parse, whether it succeeded or not.
                Log.d("API RETURN ", response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getBaseContext(), "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Home Page", "Error: " + error.getMessage());
            }
        });

        // The "Home Page" tag lets Api.cancelPendingRequests drop this request by name.
        Api.getInstance(this).addToRequestQueue(apiRequest, "Home Page");
    }

    /**
     * Reads every element in order; one missing key throws and loses the whole list, not just that
     * item.
     */
    private static ArrayList<NewsModel> readNews(JSONArray array) throws JSONException {
        ArrayList<NewsModel> models = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            NewsModel new_obj = new NewsModel();
            new_obj.setTitle(json.getString("title"));
            new_obj.setDate(json.getString("date"));
            new_obj.setPicture(json.getString("picture"));
            new_obj.setInfo(json.getString("info"));
            models.add(new_obj);
        }
        return models;
    }

    /**
     * getString turns a JSON null into the text "null", which is why phone alone is checked with
     * isNull first.
     */
    private static ArrayList<EventsModel> readEvents(JSONArray array) throws JSONException {
        ArrayList<EventsModel> models = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            EventsModel new_obj = new EventsModel();
            new_obj.setTitle(json.getString("title"));
            new_obj.setInfo(json.getString("info"));
            new_obj.setLocation(json.getString("location"));
            new_obj.setOrganiser(json.getString("organiser"));
            new_obj.setDateStart(json.getString("date_start"));
            new_obj.setTimeStart(json.getString("time_start"));
            // A JSON null phone stays null, so the contact button shows its toast.
            new_obj.setPhone(json.isNull("phone") ? null : json.getString("phone"));
            models.add(new_obj);
        }
        return models;
    }

    private static ArrayList<CareersModel> readCareers(JSONArray array) throws JSONException {
        ArrayList<CareersModel> models = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            CareersModel new_obj = new CareersModel();
            new_obj.setTitle(json.getString("title"));
            new_obj.setInfo(json.getString("info"));
            new_obj.setPicture(json.getString("picture"));
            models.add(new_obj);
        }
        return models;
    }
}
