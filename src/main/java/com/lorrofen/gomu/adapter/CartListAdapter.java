/*
 * Lists the cows in the user's cart and lets each be removed through the server. onBindViewHolder
 * fills a row, turning the model's marker timestamp into a clock time, and wires the delete button
 * to removeFromCart. removeFromCart posts through the shared Api queue and, on a "true" status,
 * asks the hosting CartActivity to reload the cart. The adapter never removes a row from its own
 * list. It must therefore be built with a CartActivity as its context.
 */
package com.lorrofen.gomu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.lorrofen.gomu.CartActivity;
import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.model.CowModel;
import com.lorrofen.gomu.service.Api;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CartListAdapter extends RecyclerView.Adapter<CartListAdapter.ViewHolder> {

    private ArrayList<CowModel> mDataset;
    private Context mContext;
    PreferenceManager prefManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public TextView tag, price, age, time;
        public ImageView gomuIcon, thumb;
        public Button delete;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    public CartListAdapter(ArrayList<CowModel> myDataset, Context myContext) {
        mDataset = myDataset;
        mContext = myContext;
        prefManager = new PreferenceManager(myContext);
    }

    @Override
    public CartListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_list, parent, false);

        ViewHolder vh = new ViewHolder(v);

        vh.thumb = v.findViewById(R.id.cow_thumb);
        vh.tag = v.findViewById(R.id.cow_tag);
        vh.price = v.findViewById(R.id.cow_price);
        vh.age = v.findViewById(R.id.cow_age);
        vh.time = v.findViewById(R.id.cow_time);
        vh.gomuIcon = v.findViewById(R.id.gomu_cow);
        vh.delete = v.findViewById(R.id.delete_btn);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CowModel obj = mDataset.get(position);

        holder.tag.setText(obj.getTag());
        holder.price.setText(String.format(Locale.ENGLISH, "RM %.2f", obj.getPrice()));
        holder.age.setText(obj.getAge());

        // The marker is read as "yyyy-MM-dd HH:mm:ss" in UTC and printed as "hh:mm a" in the
        // device's default time zone and locale, so a time part of 14:30:00 shows 02:30 PM on a
        // device set to UTC and 10:30 PM at UTC+8.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat dfr = new SimpleDateFormat("hh:mm a");
        try {
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date time = df.parse(obj.getMarker());
            String newTime = dfr.format(time);
            holder.time.setText(newTime);
        } catch (ParseException e) {
            holder.time.setText("");
            e.printStackTrace();
        }

        // The picture URL is the preference base URL, then storage/cows/, then the model's file
        // name; Picasso loads it into the thumbnail.
        String url = prefManager.getUrl() + "storage/cows/" + obj.getPicture();
        Picasso.with(mContext).load(url).into(holder.thumb);

        // The icon is hidden unless the source is exactly "gomu". getFrom() must be non-null here.
        // Both branches set visibility because a recycled holder keeps the last row's state.
        if (!obj.getFrom().equals("gomu")) {
            holder.gomuIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.gomuIcon.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind and captures this row's model, so a tap removes
        // the cow now shown, not one from an earlier binding.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromCart(obj.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * objId is final so the anonymous request can read it later in getParams.
     */
    public void removeFromCart(final int objId) {
        // The auth token travels in the query string, while cow_id goes in the form body built by
        // getParams.
        String url = prefManager.getAPIUrl("user/cart/remove");
        url += String.format(Locale.ENGLISH, "?token=%s", prefManager.getAuthToken());

        StringRequest apiRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    final JSONObject res = new JSONObject(response);

                    // Only the exact string "true" triggers a reload. getString throws
                    // JSONException when "status" is missing, which sends control to the catch
                    // branch. The cast throws ClassCastException if the context is not a
                    // CartActivity.
                    if (res.getString("status").equals("true")) {
                        ((CartActivity)mContext).getCartOnLoad();
                    }

                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks status, is passed whole to checkAuth
                    // together with the context.
                    prefManager.checkAuth(response, mContext);
                    VolleyLog.d("Delete To Cart", "Error: " + e.getMessage());
                }
                Log.d("API RETURN ", response);
            }}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error only shows a toast and logs the message; the cart is not
                // reloaded.
                Toast.makeText(mContext, "Server Error", Toast.LENGTH_SHORT).show();
                VolleyLog.d("Delete To Cart", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("cow_id", String.valueOf(objId));
                return params;
            }

        };
        Api.getInstance(mContext).addToRequestQueue(apiRequest, "Delete To Cart");
    }
}
