/*
 * Lists events in a RecyclerView with text fields, a day, month and year badge taken from the
 * start date, and two buttons. onBindViewHolder parses the start date to fill the badge. The
 * detail button opens EventsDetailActivity with the record wrapped by Parceler under the key
 * "model", and the contact button opens the phone dialer. The formatters are created inside each
 * bind, so no SimpleDateFormat instance is shared between calls.
 */
package com.lorrofen.gomu.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrofen.gomu.R;
import com.lorrofen.gomu.homeSubPage.EventsDetailActivity;
import com.lorrofen.gomu.model.EventsModel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.parceler.Parcels;

public class SubEventsListAdapter extends RecyclerView.Adapter<SubEventsListAdapter.ViewHolder> {
    private ArrayList<EventsModel> mDataset;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public TextView day;
        public TextView month;
        public TextView year;
        public TextView title;
        public TextView info;
        public TextView location;
        public TextView organiser;
        public TextView time;
        public Button detail;
        public Button contact;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    public SubEventsListAdapter(ArrayList<EventsModel> myDataset, Context myContext) {
        mDataset = myDataset;
        mContext = myContext;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SubEventsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_events_list, parent, false);
        final ViewHolder vh = new ViewHolder(v);
        vh.title = v.findViewById(R.id.event_title);
        vh.info = v.findViewById(R.id.event_info);
        vh.location = v.findViewById(R.id.event_location);
        vh.organiser = v.findViewById(R.id.event_organiser);
        vh.time = v.findViewById(R.id.event_time);
        vh.day = v.findViewById(R.id.event_day);
        vh.month = v.findViewById(R.id.event_month);
        vh.year = v.findViewById(R.id.event_year);
        vh.detail = v.findViewById(R.id.event_detail_btn);
        vh.contact = v.findViewById(R.id.event_contact_btn);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final EventsModel obj = mDataset.get(position);

        holder.title.setText(obj.getTitle());
        holder.info.setText(obj.getInfo());
        holder.location.setText(obj.getLocation());
        holder.organiser.setText(obj.getOrganiser());

        // The stored start is read as "yyyy-MM-dd HH:mm:ss" in UTC, using the zone set below. The
        // three badge formatters use the device's default zone and locale, so the badge day can
        // differ from the UTC day in the stored text.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat dfday = new SimpleDateFormat("dd");
        // MMMM gives the full month name in the default locale rather than a number.
        DateFormat dfmonth = new SimpleDateFormat("MMMM");
        DateFormat dfyear = new SimpleDateFormat("yyyy");

        Date dateStart = null;

        // getDateStart() must be non-null, since only ParseException is caught here.
        try {
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The start time is shown as stored, without parsing, and it is set before the date is
            // parsed, so it appears even when parsing fails.
            holder.time.setText(obj.getTimeStart());
            // On a ParseException the badge fields are cleared on this bind.
            dateStart = df.parse(obj.getDateStart());

            holder.day.setText(dfday.format(dateStart));
            holder.month.setText(dfmonth.format(dateStart));
            holder.year.setText(dfyear.format(dateStart));
        } catch (ParseException e) {
            holder.day.setText("");
            holder.month.setText("");
            holder.year.setText("");
            e.printStackTrace();
        }

        // Both listeners are reset on every bind and capture this row's final record.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EventsDetailActivity.class);
                Parcelable wrapped = Parcels.wrap(obj);
                intent.putExtra("model", wrapped);
                mContext.startActivity(intent);
            }
        });

        holder.contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission, so the user still confirms the call.
                if (obj.getPhone() != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The tel: scheme is prefixed so that the dialer treats the text as a phone
                    // number.
                    intent.setData(Uri.parse("tel:" + obj.getPhone()));
                    mContext.startActivity(intent);
                }
                else {
                    // With no phone number, nothing is dialled and a short toast is shown instead.
                    Toast.makeText(mContext, "Phone : " + obj.getPhone(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
