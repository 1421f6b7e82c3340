/*
 * Shows a list of views in a RecyclerView. Each view added goes to the top of the list, and every
 * row inflates a container layout that receives its view. Binding moves a view into its row's
 * container and skips rows that already show the same view.
 */
package com.velnelia.zypangolinAd;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnelia.zypangolin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态插入view
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.CustomViewHolder> {

    /**
     * Entries are typed as Object, but onBindViewHolder casts each one to View, so anything else
     * placed here would throw a ClassCastException when bound.
     */
    private List<Object> mData = new ArrayList<>();

    public void addADViewToPosition(View view) {
            // Inserting at index 0 shifts every earlier item down one slot, so after a second add
            // the first view sits at position 1. A full data-set refresh rebinds all rows for
            // their new positions.
            mData.add(0, view);
            notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        View adView = (View) mData.get(position);
        // Skips rebinding when the container already shows this exact view, so the view is not
        // detached and reattached.
        if (customViewHolder.container.getChildCount() > 0
                && customViewHolder.container.getChildAt(0) == adView) {
            return;
        }
        if (customViewHolder.container.getChildCount() > 0) {
            customViewHolder.container.removeAllViews();
        }
        // A recycled holder may still hold this view; it leaves that parent first.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        customViewHolder.container.addView(adView);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflating with a null parent means the layout root's XML layout parameters are not
        // resolved against the RecyclerView.
        View convertView = inflater.inflate(R.layout.mo_zypangolin_activity_container, null);
        CustomViewHolder viewHolder = new CustomViewHolder(convertView);
        return viewHolder;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;

        public CustomViewHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.mo_zypangolin_container);
        }
    }
}
