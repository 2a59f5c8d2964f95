/*
 * Holds the three text views of one lap row, which are looked up once when the row view is
 * created, and fills them from a LapData on each bind.
 */
package com.pribelix.talkingstopwatch.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribelix.talkingstopwatch.LapData;
import com.pribelix.talkingstopwatch.R;

public class LapRowHolder extends RecyclerView.ViewHolder {

    private final TextView lapNumber;
    private final TextView lapTime;
    private final TextView totalTime;

    public LapRowHolder(View view) {
        super(view);

        lapNumber = (TextView)view.findViewById(R.id.lapNumber);
        lapTime = (TextView)view.findViewById(R.id.lapTime);
        totalTime = (TextView)view.findViewById(R.id.totalTime);
    }

    public void bind(LapData lapData) {
        // The lap number is turned into a String because TextView.setText(int) would read an int
        // as a resource id.
        lapNumber.setText(String.valueOf(lapData.getLapNumber()));
        lapTime.setText(lapData.getLapTime());
        totalTime.setText(lapData.getTotalTime());
    }
}
