/*
 * Fills the home screen's cards with cow or sale entries and routes a tap by the model's marker. A
 * marker of "sales" loads the picture from storage/sales/ and opens CowBulkActivity. Any other
 * marker, or none, loads from storage/cows/, stores the "opensale" marker in preferences and opens
 * CowInfoActivity. Each path passes the model wrapped by Parceler under the "model" extra. The
 * gomu icon shows only for models whose source is "gomu".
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

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    private ArrayList<CowModel> mDataset;
    private Context mContext;
    PreferenceManager prefManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public TextView tag, price, time;
        public ImageView gomuIcon, thumb;
        public LinearLayout card;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    public HomeAdapter(ArrayList<CowModel> myDataset, Context myContext) {
        mDataset = myDataset;
        mContext = myContext;
        prefManager = new PreferenceManager(myContext);
    }

    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_shed, parent, false);

        ViewHolder vh = new ViewHolder(v);

        vh.thumb = v.findViewById(R.id.cow_thumb);
        vh.price = v.findViewById(R.id.text_price);
        vh.tag = v.findViewById(R.id.text_info);
        // This layout has no age or time view, so the holder's time field stays null.
        vh.card = v.findViewById(R.id.card_item);
        vh.gomuIcon = v.findViewById(R.id.gomu_cow);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CowModel obj = mDataset.get(position);

        holder.tag.setText(obj.getTag());
        // Locale.ENGLISH fixes the decimal dot, so 250.5 shows "RM 250.50".
        holder.price.setText(String.format(Locale.ENGLISH, "RM %.2f", obj.getPrice()));

        // The null check comes first because equals is then called on the marker. A null marker
        // takes the same path as any marker other than "sales".
        if (obj.getMarker() != null) {
            if (obj.getMarker().equals("sales")) {
                String url = prefManager.getUrl() + "storage/sales/" + obj.getPicture();
                Picasso.with(mContext).load(url).into(holder.thumb);

                // Every branch sets a new listener, so a recycled card never keeps the previous
                // entry's destination.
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
                Picasso.with(mContext).load(url).into(holder.thumb);

                holder.card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "opensale" is stored before startActivity, so it is already in
                        // preferences when the new screen starts.
                        prefManager.setMarker("opensale");

                        Intent intent = new Intent(mContext, CowInfoActivity.class);
                        Parcelable wrapped = Parcels.wrap(obj);
                        intent.putExtra("model", wrapped);
                        mContext.startActivity(intent);
                    }
                });
            }
        } else {
            String url = prefManager.getUrl() + "storage/cows/" + obj.getPicture();
            Picasso.with(mContext).load(url).into(holder.thumb);

            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prefManager.setMarker("opensale");

                    Intent intent = new Intent(mContext, CowInfoActivity.class);
                    Parcelable wrapped = Parcels.wrap(obj);
                    intent.putExtra("model", wrapped);
                    mContext.startActivity(intent);
                }
            });
        }


        // getFrom() must be non-null, because equals is called on it. Both branches set visibility
        // because a recycled holder keeps the last row's state.
        if (!obj.getFrom().equals("gomu")) {
            holder.gomuIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.gomuIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
