/*
 * A dialog preference that stores an interval as a "minutes:seconds" string and edits it with two
 * number pickers. onSetInitialValue reads the stored or default value into lastMinute and
 * lastSecond, and onBindDialogView shows those values in the pickers. On "Set", onDialogClosed
 * reads the pickers back, builds the string, and persists it only if the change listener accepts
 * it.
 */
package com.pribelix.talkingstopwatch.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.pribelix.talkingstopwatch.R;

public class TimeSelectionPreference extends DialogPreference {

    public static String DEFAULT_VALUE = "00:15";

    private NumberPicker minutesPicker;
    private NumberPicker secondsPicker;

    /**
     * Last confirmed picker values, which seed the pickers each time the dialog opens.
     */
    private int lastSecond = 15;
    private int lastMinute = 0;

    private static int getSecond(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    private static int getMinute(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    /**
     * For "2:5" this gives 2 * 60 + 5 = 125; the string must hold a colon and two integers, or
     * parsing throws.
     */
    public static int getTotalTimeInSeconds(String time) {
        String[] pieces = time.split(":");

        return(Integer.parseInt(pieces[0]) * 60) + (Integer.parseInt(pieces[1]));
    }

    public String getDisplayValue() {
        // When nothing is stored, this falls back to "00:15", which is shown as "15 Seconds".
        return getDisplayValue(getPersistedString(DEFAULT_VALUE));
    }

    public String getDisplayValue(String time) {
        // The two pieces fill the format's two %s slots, so "0:15" becomes "0 Minutes 15 Seconds"
        // and then "15 Seconds", while "2:5" stays "2 Minutes 5 Seconds".
        String[] pieces = time.split(":");

        // Drop the minutes part only when it is zero
        return String.format("%s Minutes %s Seconds", pieces).replaceFirst("^0+ Minutes ", "");
    }

    public TimeSelectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDialogLayoutResource(R.layout.timeselectionpreference);

        setPositiveButtonText("Set");
        setNegativeButtonText("Cancel");
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);

        minutesPicker = (NumberPicker) v.findViewById(R.id.minutesPicker);
        secondsPicker = (NumberPicker) v.findViewById(R.id.secondsPicker);

        minutesPicker.setMinValue(0);
        minutesPicker.setMaxValue(60);
        minutesPicker.setWrapSelectorWheel(false);

        secondsPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        secondsPicker.setWrapSelectorWheel(false);

        minutesPicker.setValue(lastMinute);
        secondsPicker.setValue(lastSecond);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            lastMinute = minutesPicker.getValue();
            lastSecond = secondsPicker.getValue();

            // getTimeString may raise lastSecond to 5, which keeps the saved value and the next
            // dialog in agreement.
            String time = getTimeString(lastMinute, lastSecond);

            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }

    private String getTimeString(int minute, int second) {
        // An interval under 5 seconds in total is raised to 0:5 and a toast says so. The parts are
        // not zero-padded, so 1 minute 7 seconds gives "1:7".
        if (minute == 0 && second < 5) {
            second = 5;
            lastSecond = second;
            Toast.makeText(getContext(), "Minimum interval should be 5 seconds.", Toast.LENGTH_SHORT).show();
        }
        return String.valueOf(minute) + ":" + String.valueOf(second);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String s;
        if (defaultValue == null) {
            s = DEFAULT_VALUE;
        } else {
            s = defaultValue.toString();
        }

        if (restoreValue) {
            s = getPersistedString(s);
        }

        lastSecond = getSecond(s);
        lastMinute = getMinute(s);
    }
}
