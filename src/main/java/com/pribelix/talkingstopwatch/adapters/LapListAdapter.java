/*
 * Feeds lap rows to a RecyclerView, newest first. onCreateViewHolder inflates a row and wraps it
 * in a LapRowHolder, and onBindViewHolder hands the LapData at each position to that holder. Laps
 * are added at the front and the list can be emptied, and each change sends the matching notice to
 * the view.
 */
package com.pribelix.talkingstopwatch.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelix.talkingstopwatch.LapData;
import com.pribelix.talkingstopwatch.R;

import java.util.List;

public class LapListAdapter extends RecyclerView.Adapter<LapRowHolder> {

    /**
     * Holds the caller's list itself rather than a copy, so addItem and clearAll change that list
     * in place.
     */
    private List<LapData> lapDataList;

    public LapListAdapter(List<LapData> lapData) {
        lapDataList = lapData;
    }

    @Override
    public LapRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lap_row_item, viewGroup, false);
        return new LapRowHolder(view);
    }

    @Override
    public void onBindViewHolder(LapRowHolder viewHolder, int position) {
        if (lapDataList != null && position < getItemCount()) {
            LapData lapData = lapDataList.get(position);
            viewHolder.bind(lapData);
        }
    }

    @Override
    public int getItemCount() {
        return (lapDataList == null) ? 0 : lapDataList.size();
    }

    public void addItem(LapData item) {
        lapDataList.add(0, item);

        notifyItemInserted(0);
    }

    public void clearAll() {
        lapDataList.clear();

        notifyDataSetChanged();
    }
}
