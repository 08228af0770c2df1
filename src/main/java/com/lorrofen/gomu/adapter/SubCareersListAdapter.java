/*
 * Lists career entries in a RecyclerView, each with a title, a short info text, an icon chosen
 * from the picture value, and a button. onCreateViewHolder caches the row's views in its holder.
 * onBindViewHolder fills them and wires the button to showDialog, which opens an alert showing the
 * entry's title and info.
 */
package com.lorrofen.gomu.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrofen.gomu.R;
import com.lorrofen.gomu.model.CareersModel;

import java.util.ArrayList;

public class SubCareersListAdapter extends RecyclerView.Adapter<SubCareersListAdapter.ViewHolder> {
    private ArrayList<CareersModel> mDataset;
    private Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public ImageView picture;
        public TextView title;
        public TextView info;
        public Button detail;

        public ViewHolder(View v) {
            super(v);
            mView = v;
        }
    }

    /**
     * The list is kept by reference. No image loader is needed because the icons come from bundled
     * drawables.
     */
    public SubCareersListAdapter(ArrayList<CareersModel> myDataset, Context myContext) {
        mDataset = myDataset;
        mContext = myContext;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SubCareersListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_careers_list, parent, false);
        final ViewHolder vh = new ViewHolder(v);
        vh.title = v.findViewById(R.id.career_title);
        vh.info = v.findViewById(R.id.career_info);
        vh.picture = v.findViewById(R.id.career_icon);
        vh.detail = v.findViewById(R.id.career_btn);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CareersModel obj = mDataset.get(position);

        // The title and info shown here are reused as the dialog's title and message when the
        // button is pressed.
        holder.title.setText(obj.getTitle());
        holder.info.setText(obj.getInfo());
        // getPicture() must not be null. Only "Field" and "IT" set a drawable here; any other
        // value clears the image on this bind.
        if (obj.getPicture().equals("Field")) {
            holder.picture.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.jobs_butcher));
        } else if (obj.getPicture().equals("IT")) {
            holder.picture.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.jobs_system));
        } else {
            holder.picture.setImageDrawable(null);
        }

        // The listener captures this row's final record, so a recycled row's button shows the
        // entry most recently bound to it.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(obj.getTitle(), obj.getInfo());
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Builds the alert on mContext, which therefore needs to be a context that can show a window,
     * such as an Activity. The single "Okay" button only dismisses the dialog.
     */
    public void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        // The colour is set in the show listener because an AlertDialog creates its buttons only
        // when it is shown, and getButton returns null before that.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // BUTTON_POSITIVE is the "Okay" button added above.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            }
        });
        dialog.show();
    }
}
