/*
 * Checks, without opening a screen, the formatting done by Utils, the parsing and display of
 * TimeSelectionPreference's "m:s" values, and the lap arithmetic of StopwatchTimer. The timer test
 * drives the timer by moving the clock and running a single main-looper task by hand.
 */
package com.pribelix.talkingstopwatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribelix.talkingstopwatch.common.Utils;
import com.pribelix.talkingstopwatch.preference.TimeSelectionPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on: time formatting, the interval's "m:s" form, lap arithmetic. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void timesShowMinutesPast59AndHundredths() {
        // 3,723,456 ms is 62 min, 3 s and 456 ms: minutes go past 59 instead of turning into
        // hours, and 456 ms is cut down to 45 hundredths, not rounded.
        assertEquals("62:03.45", Utils.getTimeString(3_723_456));
        // 59,999 ms shows as 00:59, so the seconds are cut off too and never rounded up to a
        // minute.
        assertEquals("00:59", Utils.getMinutesString(59_999));
        // 1,099 ms leaves 99 ms past the second, which is 9 hundredths, padded to two digits.
        assertEquals("09", Utils.getMilliSecondsString(1_099));
    }

    @Test
    public void intervalsParseAsMinutesAndSecondsAndShowWithoutZeroMinutes() {
        // "1:30" gives 1 × 60 + 30 = 90 seconds.
        assertEquals(90, TimeSelectionPreference.getTotalTimeInSeconds("1:30"));
        assertEquals(15, TimeSelectionPreference.getTotalTimeInSeconds(TimeSelectionPreference.DEFAULT_VALUE));
        TimeSelectionPreference preference = new TimeSelectionPreference(RuntimeEnvironment.getApplication(), null);
        assertEquals("15 Seconds", preference.getDisplayValue("00:15"));
        // Zero minutes are left out of the display, and a one-digit seconds field such as "5" is
        // read as 5.
        assertEquals("10 Minutes 5 Seconds", preference.getDisplayValue("10:5"));
    }

    @Test
    public void eachLapIsTheTotalLessThePreviousMarkAndStopStartsAgainFromZero() {
        final List<Long> laps = new ArrayList<>();
        StopwatchTimer timer = new StopwatchTimer();
        timer.setEventListener(new StopwatchTimer.StopwatchTimerEvents() {
            public void onStarted() {}
            public void onPaused() {}
            public void onStopped() {}
            public void onElapsed(long elapsed) {}
            public void onLapCompleted(long lapElapsed, long elapsedTillLap) {
                laps.addAll(Arrays.asList(lapElapsed, elapsedTillLap));
            }
        });
        timer.start();
        // Each tick moves the clock and then runs one task, the timer's next step, so the timer
        // reads the advanced time.
        tick(5_000);
        timer.newLap();
        tick(7_000);
        timer.newLap();
        timer.pause();
        timer.stop();
        timer.start();
        tick(3_000);
        timer.newLap();
        // The pairs are (lap time, total at the lap's end): 5,000 and 5,000, then 12,000 − 5,000 =
        // 7,000 and 12,000; after pause and stop, the next lap counts from zero again, so it gives
        // 3,000 both ways.
        assertEquals(Arrays.asList(5_000L, 5_000L, 7_000L, 12_000L, 3_000L, 3_000L), laps);
    }

    private void tick(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).runOneTask();
    }
}
