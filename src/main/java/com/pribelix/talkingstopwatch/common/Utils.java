/*
 * Formats a millisecond count as minutes, seconds and hundredths. For 125430 ms, getMinutesString
 * gives "02:05", getMilliSecondsString gives "43" (430 / 10), and getTimeString joins them as
 * "02:05.43".
 */
package com.pribelix.talkingstopwatch.common;

public class Utils {

    public static String getMinutesString(long timeInMilliSeconds) {
        int secs = (int) (timeInMilliSeconds / 1000);
        int mins = secs / 60;
        secs = secs % 60;

        return String.format("%02d:%02d", mins, secs);
    }

    public static String getMilliSecondsString(long timeInMilliSeconds) {
        int milliseconds = (int) (timeInMilliSeconds % 1000) / 10;

        return String.format("%02d", milliseconds);
    }

    public static String getTimeString(long timeInMilliSeconds) {
        return String.format("%s.%s",  getMinutesString(timeInMilliSeconds), getMilliSecondsString(timeInMilliSeconds));
    }
}
