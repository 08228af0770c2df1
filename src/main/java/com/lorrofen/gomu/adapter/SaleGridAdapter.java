/*
 * Shows cows for sale as grid cards with tag, price, age, weight and picture, plus a gomu icon and
 * a compliance ribbon toggled per cow. onCreateViewHolder looks up each card's views once, and
 * onBindViewHolder fills them and replaces the tap listener. A tap opens CowInfoActivity with the
 * model wrapped by Parceler under "model".
 */
package com.lorrofen.gomu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrofen.gomu.CowInfoActivity;
import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.model.CowModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.parceler.Parcels;

public class SaleGridAdapter extends RecyclerView.Adapter<SaleGridAdapter.ViewHolder> {

    private ArrayList<CowModel> mDataset;
    private Context mContext;
    PreferenceManager prefManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        CardView card;
        TextView tag, price, age, time;
        ImageView gomuIcon, compliance, thumb;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    public SaleGridAdapter(ArrayList<CowModel> myDataset, Context myContext) {
        mDataset = myDataset;
        mContext = myContext;
        prefManager = new PreferenceManager(myContext);
    }

    @Override
    public SaleGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_grid_sale, parent, false);

        ViewHolder vh = new ViewHolder(v);

        vh.card = v.findViewById(R.id.card);
        vh.tag = v.findViewById(R.id.text_name);
        vh.price = v.findViewById(R.id.text_price);
        // Age goes into text_info and weight into text_time, so the holder's field names do not
        // match these view ids.
        vh.age = v.findViewById(R.id.text_info);
        vh.time = v.findViewById(R.id.text_time);
        vh.thumb = v.findViewById(R.id.cow_thumb);
        vh.gomuIcon = v.findViewById(R.id.gomu_cow);
        vh.compliance = v.findViewById(R.id.qurban_ribbon);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CowModel obj = mDataset.get(position);

        holder.tag.setText(obj.getTag());
        // Locale.ENGLISH keeps the decimal dot, so 1200 shows "RM 1200.00".
        holder.price.setText(String.format(Locale.ENGLISH, "RM %.2f", obj.getPrice()));
        holder.age.setText(obj.getAge());
        // Weight is joined as it is with " KG", so 320 shows "320 KG".
        holder.time.setText(obj.getWeight() + " KG");

        String url = prefManager.getUrl() + "storage/cows/" + obj.getPicture();
        Picasso.with(mContext).load(url).into(holder.thumb);

        // getFrom() must be non-null. Only "gomu" shows the icon. Both this and the ribbon set
        // visibility in both branches because a recycled holder keeps the last card's state.
        if (!obj.getFrom().equals("gomu")) {
            holder.gomuIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.gomuIcon.setVisibility(View.VISIBLE);
        }

        // The ribbon hides only when compliance is the literal text "null"; any other text,
        // including an empty one, shows it. getCompliance() must return a non-null string.
        if (obj.getCompliance().equals("null")) {
            holder.compliance.setVisibility(View.INVISIBLE);
        } else {
            holder.compliance.setVisibility(View.VISIBLE);
        }

        // The listener captures this card's final model and is replaced on each bind, so a tap
        // always opens the cow now shown.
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

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
