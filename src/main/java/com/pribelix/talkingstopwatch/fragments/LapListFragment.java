/*
 * Shows recorded laps in a vertical RecyclerView backed by a LapListAdapter over a fresh empty
 * list. addNewLap formats the lap and total times with Utils, numbers the lap one past the current
 * count, inserts it at the top and scrolls there, while clearLapList empties the list. Both use
 * the adapter built in onCreateView, so they only work once the view has been created.
 */
package com.pribelix.talkingstopwatch.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelix.talkingstopwatch.LapData;
import com.pribelix.talkingstopwatch.R;
import com.pribelix.talkingstopwatch.adapters.LapListAdapter;
import com.pribelix.talkingstopwatch.common.Utils;

import java.util.ArrayList;

public class LapListFragment extends Fragment {

    private RecyclerView lapList;
    private LapListAdapter adapter;

    private static final String TAG = "LapListFragment";

    public LapListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.laplist_fragment, container, false);

            lapList = (RecyclerView)rootView.findViewById(R.id.lapList);
            lapList.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            lapList.setLayoutManager(linearLayoutManager);

            adapter = new LapListAdapter(new ArrayList<LapData>());
            lapList.setAdapter(adapter);

            return rootView;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        // Reached only when inflating or wiring the view threw, in which case the error is logged
        // and the base Fragment view is returned instead.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void addNewLap(long lapTimeElapsed, long totalTimeElapsed) {
        try {
            // The number is taken before the insert, so with three laps shown the new one becomes
            // lap 4.
            adapter.addItem(new LapData(adapter.getItemCount() + 1, Utils.getTimeString(lapTimeElapsed), Utils.getTimeString(totalTimeElapsed)));

            scrollToTop();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    public void clearLapList() {
        try {
            adapter.clearAll();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    public void scrollToTop() {
        // Offset 0 pins row 0, where addItem puts the newest lap, to the very top of the list.
        LinearLayoutManager lm = (LinearLayoutManager)lapList.getLayoutManager();
        lm.scrollToPositionWithOffset(0, 0);
    }
}
