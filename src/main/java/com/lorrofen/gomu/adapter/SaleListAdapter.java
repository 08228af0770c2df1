/*
 * Shows cow sale records as cards in a RecyclerView. onCreateViewHolder inflates a card and caches
 * its child views in the holder. onBindViewHolder fills them for one position, loads the thumbnail
 * with Picasso and makes the card open CowInfoActivity with the record wrapped by Parceler under
 * the key "model". Holders are recycled, so every background and visibility set in bind is set in
 * both branches to clear the previous row's state.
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

import com.lorrofen.gomu.CowInfoActivity;
import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.model.CowModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.parceler.Parcels;

public class SaleListAdapter extends RecyclerView.Adapter<SaleListAdapter.ViewHolder> {
    private ArrayList<CowModel> mDataset;
    private Context mContext;
    PreferenceManager prefManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public TextView tag;
        public TextView price;
        public TextView age;
        public TextView time;
        public RelativeLayout cardList;
        public ImageView thumb;
        public ImageView gomuIcon;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    /**
     * The list is kept by reference, not copied, so changes the caller makes appear only after a
     * notify call on this adapter.
     */
    public SaleListAdapter(ArrayList<CowModel> myDataset, Context myContext) {
        mDataset = myDataset;
        mContext = myContext;
        prefManager = new PreferenceManager(myContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SaleListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_list_sale, parent, false);
        final ViewHolder vh = new ViewHolder(v);
        vh.cardList = v.findViewById(R.id.list_card);
        vh.thumb = v.findViewById(R.id.cow_thumb);
        vh.tag = v.findViewById(R.id.cow_tag);
        vh.price = v.findViewById(R.id.cow_price);
        vh.age = v.findViewById(R.id.cow_age);
        vh.time = v.findViewById(R.id.cow_time);
        vh.gomuIcon = v.findViewById(R.id.gomu_cow);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CowModel obj = mDataset.get(position);

        // Odd positions (1, 3, 5, ...) get the grey backdrop; even ones the layout's own, none.
        if (position % 2 == 1) {
            holder.cardList.setBackgroundResource(R.color.backgrey);
        } else {
            holder.cardList.setBackgroundResource(0);
        }

        holder.tag.setText(obj.getTag());
        // Locale.ENGLISH keeps a dot as the decimal mark on any device, so a price of 1500.5 shows
        // as "RM 1500.50".
        holder.price.setText(String.format(Locale.ENGLISH, "RM %.2f", obj.getPrice()));
        holder.age.setText(obj.getAge());
        holder.time.setText("QURBAN COMPLIANCE");

        // The picture name is appended as is, so "a.jpg" gives the stored base followed by
        // "storage/cows/a.jpg".
        String url = prefManager.getUrl() + "storage/cows/" + obj.getPicture();
        Picasso.with(mContext)
                .load(url)
                .into(holder.thumb);

        // getFrom() must be non-null. INVISIBLE keeps the icon's space, so every card keeps the
        // same layout whether or not the icon shows.
        if (!obj.getFrom().equals("gomu")) {
            holder.gomuIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.gomuIcon.setVisibility(View.VISIBLE);
        }

        // This compares with the literal text "null", not a Java null, so getCompliance() itself
        // must be non-null.
        if (obj.getCompliance().equals("null")) {
            holder.time.setVisibility(View.INVISIBLE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
        }

        // Each bind sets a new listener, replacing the one the recycled holder had. The final obj
        // ties the listener to this row's record.
        holder.cardList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CowInfoActivity.class);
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
