/*
 * Shows cow records as shed cards in a RecyclerView, one card per list entry. onCreateViewHolder
 * caches each card's views in its holder. onBindViewHolder uses the record's marker to pick the
 * price text, the image folder and the activity a tap opens, then shows or hides the icon based on
 * the record's source. Records are handed to the next screen wrapped by Parceler under the key
 * "model".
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrofen.gomu.CowBulkActivity;
import com.lorrofen.gomu.CowInfoActivity;
import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.model.CowModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.parceler.Parcels;

public class ShedAdapter extends RecyclerView.Adapter<ShedAdapter.ViewHolder> {
    private ArrayList<CowModel> mDataset;
    private Context mContext;
    PreferenceManager prefManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public TextView tag;
        public TextView price;
        public LinearLayout card;
        public ImageView thumb;
        public ImageView gomuIcon;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    /**
     * The list is stored by reference, not copied, so changes need a notify call before they show.
     */
    public ShedAdapter(ArrayList<CowModel> myDataset, Context myContext) {
        mDataset = myDataset;
        mContext = myContext;
        prefManager = new PreferenceManager(myContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ShedAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_shed, parent, false);
        final ViewHolder vh = new ViewHolder(v);
        vh.thumb = v.findViewById(R.id.cow_thumb);
        vh.price = v.findViewById(R.id.text_price);
        vh.tag = v.findViewById(R.id.text_info);
        vh.card = v.findViewById(R.id.card_item);
        vh.gomuIcon = v.findViewById(R.id.gomu_cow);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The record is final so that the click listeners below capture this row's item.
        final CowModel obj = mDataset.get(position);

        holder.tag.setText(obj.getTag());
        // A null marker skips the marker checks and takes the plain cow branch further down.
        if (obj.getMarker() != null) {
            // Only the marker "shed" replaces the price with a fixed label. Any other marker,
            // including "combo", shows the price formatted with Locale.ENGLISH, so 250 shows as
            // "RM 250.00".
            if (obj.getMarker().equals("shed"))
                holder.price.setText("READY TO SELL");
            else holder.price.setText(String.format(Locale.ENGLISH, "RM %.2f", obj.getPrice()));
            // The marker "combo" loads the image from the sales folder and opens CowBulkActivity.
            // Every other non-null marker, including "shed", uses the cows folder and
            // CowInfoActivity.
            if (obj.getMarker().equals("combo")) {
                String url = prefManager.getUrl() + "storage/sales/" + obj.getPicture();
                // Picasso loads asynchronously, and into() on a recycled ImageView drops any
                // request still pending for that view.
                Picasso.with(mContext)
                        .load(url)
                        .into(holder.thumb);
                // A listener is set on every bind, replacing whatever a recycled holder held from
                // its last row.
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CowBulkActivity.class);
                        Parcelable wrapped = Parcels.wrap(obj);
                        intent.putExtra("model", wrapped);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                String url = prefManager.getUrl() + "storage/cows/" + obj.getPicture();
                Picasso.with(mContext)
                        .load(url)
                        .into(holder.thumb);
                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, CowInfoActivity.class);
                        Parcelable wrapped = Parcels.wrap(obj);
                        intent.putExtra("model", wrapped);
                        mContext.startActivity(intent);
                    }
                });
            }
        } else {
            // With no marker, the record is handled like a non-combo one: it shows the price,
            // loads from the cows folder and opens CowInfoActivity.
            holder.price.setText(String.format(Locale.ENGLISH, "RM %.2f", obj.getPrice()));

            String url = prefManager.getUrl() + "storage/cows/" + obj.getPicture();
            Picasso.with(mContext)
                    .load(url)
                    .into(holder.thumb);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CowInfoActivity.class);
                    Parcelable wrapped = Parcels.wrap(obj);
                    intent.putExtra("model", wrapped);
                    mContext.startActivity(intent);
                }
            });
        }

        // getFrom() must be non-null. Both branches set the visibility, so a recycled holder never
        // keeps the previous row's icon state.
        if(!obj.getFrom().equals("gomu")) {
            holder.gomuIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.gomuIcon.setVisibility(View.VISIBLE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
