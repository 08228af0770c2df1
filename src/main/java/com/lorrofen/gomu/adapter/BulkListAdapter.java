/*
 * Shows cows as a list of rows, each with tag, price, age and picture, and opens a detail screen
 * for the tapped cow. The constructor keeps the caller's list and builds a PreferenceManager whose
 * base URL starts every picture path. onCreateViewHolder inflates a row and looks up its views
 * once; onBindViewHolder fills them from the model at that position and replaces the tap listener.
 * The list is kept by reference, so caller changes appear once the adapter is notified.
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

public class BulkListAdapter extends RecyclerView.Adapter<BulkListAdapter.ViewHolder> {

    private ArrayList<CowModel> mDataset;
    private Context mContext;
    PreferenceManager prefManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public TextView tag, price, age, time;
        public RelativeLayout cardList;
        public ImageView gomuIcon, thumb;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    public BulkListAdapter(ArrayList<CowModel> myDataset, Context myContext) {
        mDataset = myDataset;
        mContext = myContext;
        prefManager = new PreferenceManager(mContext);
    }

    @Override
    public BulkListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_list_sale, parent, false);

        ViewHolder vh = new ViewHolder(v);

        vh.cardList = v.findViewById(R.id.list_card);
        vh.thumb = v.findViewById(R.id.cow_thumb);
        vh.tag = v.findViewById(R.id.cow_tag);
        vh.price = v.findViewById(R.id.cow_price);
        vh.age = v.findViewById(R.id.cow_age);
        vh.time = v.findViewById(R.id.cow_time);
        vh.gomuIcon = v.findViewById(R.id.gomu_cow);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CowModel obj = mDataset.get(position);

        // Odd positions get the grey background and even ones resource 0, which clears it, so a
        // recycled row never keeps grey from its last position; rows 0, 1, 2 come out plain, grey,
        // plain.
        if (position % 2 == 1) {
            holder.cardList.setBackgroundResource(R.color.backgrey);
        } else {
            holder.cardList.setBackgroundResource(0);
        }

        holder.tag.setText(obj.getTag());
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, so a
        // price of 1500 shows "RM 1500.00"; %.2f needs getPrice() to return a floating or decimal
        // value.
        holder.price.setText(String.format(Locale.ENGLISH, "RM %.2f", obj.getPrice()));
        holder.age.setText(obj.getAge());
        // Time and the gomu icon are hidden on every row of this list but keep their space in the
        // layout.
        holder.time.setVisibility(View.INVISIBLE);

        String url = prefManager.getUrl() + "storage/cows/" + obj.getPicture();
        Picasso.with(mContext).load(url).into(holder.thumb);

        holder.gomuIcon.setVisibility(View.INVISIBLE);

        // The final model is captured so a tap opens the cow bound at bind time, sent to
        // CowInfoActivity wrapped by Parceler under "model".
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

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
