/*
 * Lists planner entries, each showing its info text and an icon chosen from its marker, on
 * alternating row colours. Unlike the cow adapters it needs no preferences or network access, only
 * the context for loading drawables.
 */
package com.lorrofen.gomu.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrofen.gomu.R;
import com.lorrofen.gomu.model.PlannerModel;

import java.util.ArrayList;

public class PlannerListAdapter extends RecyclerView.Adapter<PlannerListAdapter.ViewHolder> {

    private ArrayList<PlannerModel> mDataset;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public TextView info;
        public RelativeLayout cardList;
        public ImageView thumb;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    public PlannerListAdapter(ArrayList<PlannerModel> myDataset, Context myContext) {
        mDataset = myDataset;
        mContext = myContext;
    }

    @Override
    public PlannerListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.planner_list, parent, false);

        ViewHolder vh = new ViewHolder(v);

        vh.cardList = v.findViewById(R.id.list_card);
        vh.thumb = v.findViewById(R.id.planner_thumb);
        vh.info = v.findViewById(R.id.planner_info);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlannerModel obj = mDataset.get(position);

        // Odd rows here use white, not backgrey as in the cow lists; even rows the layout's backgrey.
        if (position % 2 == 1) {
            // Both branches set a colour, so a recycled row takes the one for its new position;
            // rows 0, 1, 2 come out grey, white, grey.
            holder.cardList.setBackgroundResource(R.color.white);
        } else {
            holder.cardList.setBackgroundResource(R.color.backgrey);
        }

        holder.info.setText(obj.getInfo());
        // "buy" shows planner_bought. "sell" and "transfer" both show planner_sold. Any other
        // marker shows the layout's own image, which is none. getMarker() must be non-null.
        if (obj.getMarker().equals("buy")) {
            // ContextCompat.getDrawable loads the drawable with the context's theme across API
            // levels.
            holder.thumb.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.planner_bought));
        }
        else if (obj.getMarker().equals("sell")) {
            holder.thumb.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.planner_sold));
        }
        else if (obj.getMarker().equals("transfer")) {
            holder.thumb.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.planner_sold));
        }
        else {
            // Clearing the image stops a recycled row from keeping the previous entry's icon.
            holder.thumb.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
