/*
 * Lists news items in a RecyclerView, each with a title, a reformatted posting date and a
 * thumbnail. onBindViewHolder converts the stored date to day/month/year form and loads the image
 * from the activities folder with Picasso. It also makes the card open NewsDetailActivity with the
 * record wrapped by Parceler under the key "model".
 */
package com.lorrofen.gomu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.homeSubPage.NewsDetailActivity;
import com.lorrofen.gomu.model.NewsModel;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.parceler.Parcels;

public class SubNewsListAdapter extends RecyclerView.Adapter<SubNewsListAdapter.ViewHolder> {
    private ArrayList<NewsModel> mDataset;
    private Context mContext;
    PreferenceManager prefManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public TextView title;
        public TextView date;
        public RelativeLayout cardList;
        public ImageView thumb;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    /**
     * The list is kept by reference, not copied, so changes show only after a notify call.
     */
    public SubNewsListAdapter(ArrayList<NewsModel> myDataset, Context myContext) {
        mDataset = myDataset;
        mContext = myContext;
        prefManager = new PreferenceManager(myContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SubNewsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_news_list, parent, false);
        final ViewHolder vh = new ViewHolder(v);
        vh.cardList = v.findViewById(R.id.list_card);
        vh.thumb = v.findViewById(R.id.new_thumb);
        vh.title = v.findViewById(R.id.new_title);
        vh.date = v.findViewById(R.id.new_date);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final NewsModel obj = mDataset.get(position);

        holder.title.setText(obj.getTitle());

        //FORMAT DATE
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A stored value in "yyyy-MM-dd HH:mm:ss" form is shown as "Date Posted : dd/MM/yyyy".
        // Parsing uses UTC but the output uses the default zone, so near midnight the shown day
        // can differ from the stored one.
        DateFormat dfr = new SimpleDateFormat("dd/MM/yyyy");

        Date time = null;

        // getDate() must be non-null, since only ParseException is caught.
        try {
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = df.parse(obj.getDate());

            String newTime = dfr.format(time);
            holder.date.setText("Date Posted : " + newTime);
        } catch (ParseException e) {
            // On a bad date the date text is cleared on this bind.
            holder.date.setText("");
            e.printStackTrace();
        }

        // The picture name is appended as is after the stored base and "storage/activities/".
        String url = prefManager.getUrl() + "storage/activities/" + obj.getPicture();
        // Picasso loads asynchronously, and into() on a recycled ImageView drops any request still
        // pending for that view.
        Picasso.with(mContext)
                .load(url)
                .into(holder.thumb);
        // The listener is reset on every bind so that a recycled card opens the item it now shows,
        // captured through the final obj.
        holder.cardList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                Parcelable wrapped = Parcels.wrap(obj);
                intent.putExtra("model", wrapped);
                mContext.startActivity(intent);
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
