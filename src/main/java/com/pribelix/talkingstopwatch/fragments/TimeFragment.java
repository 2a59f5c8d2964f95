/*
 * Shows the running time in two text views, one for minutes and seconds and one for the hundredths
 * part, and can reset both to the zero strings from resources. displayTime and clearTime use the
 * views found in onCreateView, so the view must exist before either is called.
 */
package com.pribelix.talkingstopwatch.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelix.talkingstopwatch.R;

public class TimeFragment extends Fragment {

    private static final String TAG = "TimeFragment";

    private TextView txtTimerMinutesSeconds;
    private TextView txtTimerMilliseconds;

    public TimeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.time_fragment, container, false);

            txtTimerMinutesSeconds = (TextView)rootView.findViewById(R.id.timerMinutesSeconds);
            txtTimerMilliseconds = (TextView)rootView.findViewById(R.id.timerMilliseconds);
            return rootView;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void displayTime(String minutesSeconds, String milliSeconds) {
        // A null in either part resets the whole display rather than showing half a time.
        if (minutesSeconds == null || milliSeconds == null) {
            clearTime();
            return;
        }

        txtTimerMinutesSeconds.setText(minutesSeconds);
        txtTimerMilliseconds.setText(milliSeconds);
    }

    public void clearTime() {
        // setText with a resource id shows that string resource, not the number.
        txtTimerMinutesSeconds.setText(R.string.timerVal);
        txtTimerMilliseconds.setText(R.string.timerMillisecondsVal);
    }
}
