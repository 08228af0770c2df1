/*
 * Shows notification rows, each with a cow's tag and picture, on alternating backgrounds. Rows get
 * no click handling, so the list only displays.
 */
package com.lorrofen.gomu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrofen.gomu.PreferenceManager;
import com.lorrofen.gomu.R;
import com.lorrofen.gomu.model.CowModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {

    private ArrayList<CowModel> mDataset;
    private Context mContext;
    PreferenceManager prefManager;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public TextView tag;
        public RelativeLayout cardList;
        public ImageView thumb;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    public NotificationListAdapter(ArrayList<CowModel> myDataset, Context myContext) {
        mDataset = myDataset;
        mContext = myContext;
        prefManager = new PreferenceManager(myContext);
    }

    @Override
    public NotificationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_list, parent, false);

        ViewHolder vh = new ViewHolder(v);

        vh.cardList = v.findViewById(R.id.list_card);
        vh.thumb = v.findViewById(R.id.cow_thumb);
        vh.tag = v.findViewById(R.id.cow_tag);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CowModel obj = mDataset.get(position);

        // Odd rows go grey and even rows clear to resource 0, so recycled rows never keep a stale
        // grey; rows 0, 1, 2 come out plain, grey, plain.
        if (position % 2 == 1) {
            holder.cardList.setBackgroundResource(R.color.backgrey);
        } else {
            holder.cardList.setBackgroundResource(0);
        }

        holder.tag.setText(obj.getTag());

        // The picture URL is the preference base URL plus storage/cows/ plus the file name, loaded
        // by Picasso into the thumbnail.
        String url = prefManager.getUrl() + "storage/cows/" + obj.getPicture();
        Picasso.with(mContext).load(url).into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
