/*
 * Drives MainActivity as a user would, clicking play and the second button and letting time pass
 * through AppTestBase.run, then reading back the shown time, the button images and the lap list.
 * The second button shows a lap image while the timer runs and a reset image while it is paused.
 * The lap list stays hidden until the first lap, which shrinks the time area to half its height;
 * reset clears the laps and brings back the full height.
 */
package com.pribelix.talkingstopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Open, start and pause, lap, reset, as a user clicks them. */
public class StopwatchJobsTest extends AppTestBase {

    @Test
    public void opensAtTheDefaultsWithTheStoredVoiceSettingAndALowVolumeWarning() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The music stream is set to 5, low enough that opening shows the low-volume toast checked
        // at the end.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Default preferences live in the file named after the package plus "_preferences", so
        // this stored value is the one the voice switch must show on opening.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("voice_notification", true).commit();

        open();

        // The action bar must be either absent or hidden.
        assertTrue(activity.getSupportActionBar() == null || !activity.getSupportActionBar().isShowing());
        assertEquals("00:00.00", shownTime());
        assertEquals(R.drawable.ic_play_white_36dp, shownImage(R.id.fabPlay));
        assertEquals(View.GONE, activity.findViewById(R.id.fabReset).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lapListFragment).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preferenceButton).getVisibility());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.notificationSwitch)).isChecked());
        assertEquals("Please increase the volume, it is too low for the notification.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startCountsUpPauseHoldsAndStartAgainGoesOn() {
        open();
        click(R.id.fabPlay);
        // 61,230 ms is 1 min 1.23 s; only the first six characters are compared, since the
        // hundredths depend on where the 20 ms steps land.
        run(61_230);
        assertEquals("01:01.", shownTime().substring(0, 6));
        assertEquals(R.drawable.ic_pause_white_36dp, shownImage(R.id.fabPlay));

        click(R.id.fabPlay);
        // Pausing freezes the display, so the time read now must still be shown after five more
        // seconds.
        String paused = shownTime();
        run(5_000);
        assertEquals(paused, shownTime());
        assertEquals(R.drawable.ic_play_white_36dp, shownImage(R.id.fabPlay));

        click(R.id.fabPlay);
        run(2_000);
        // Starting again continues from the paused time: 01:01 plus 2 s gives 01:03.
        assertEquals("01:03.", shownTime().substring(0, 6));
    }

    @Test
    public void lapsOpenTheListAndAddRowsNewestFirst() {
        open();
        // The height before any lap is the reference for the later halving.
        int fullHeight = activity.findViewById(R.id.timeFragment).getHeight();
        click(R.id.fabPlay);
        run(5_000);
        assertEquals(R.drawable.ic_lap_white_36dp, shownImage(R.id.fabReset));
        // While running, this click records a lap.
        click(R.id.fabReset);
        run(7_000);
        click(R.id.fabReset);
        run(1_000);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lapListFragment).getVisibility());
        // The 8 s run after the first lap leaves the time area at exactly half its first height.
        assertEquals(fullHeight / 2, activity.findViewById(R.id.timeFragment).getHeight());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lapList);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.getLayoutManager().findViewByPosition(0);
        // Position 0 holds the newest row: lap 2, 7 s long, ending at 5 + 7 = 12 s.
        assertEquals("2", text(newest, R.id.lapNumber));
        assertEquals("00:07.00", text(newest, R.id.lapTime));
        assertEquals("00:12.00", text(newest, R.id.totalTime));
    }

    @Test
    public void resetWhilePausedClearsTimeAndLaps() {
        open();
        int fullHeight = activity.findViewById(R.id.timeFragment).getHeight();
        click(R.id.fabPlay);
        run(3_000);
        click(R.id.fabReset);
        run(2_000);
        click(R.id.fabPlay);
        // Once paused, the second button shows the reset image in place of the lap image.
        assertEquals(R.drawable.ic_reset_time_white_36dp, shownImage(R.id.fabReset));

        click(R.id.fabReset);

        assertEquals("00:00.00", shownTime());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.lapList)).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.lapListFragment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fabReset).getVisibility());
        // The list and button disappear at once, but the height is checked only after 2 s, once
        // the time area has grown back.
        run(2_000);
        assertEquals(fullHeight, activity.findViewById(R.id.timeFragment).getHeight());

        click(R.id.fabPlay);
        run(2_000);
        click(R.id.fabReset);
        run(1_000);
        View first = ((RecyclerView) activity.findViewById(R.id.lapList)).getLayoutManager().findViewByPosition(0);
        assertEquals("1", text(first, R.id.lapNumber));
        // After a reset, laps are numbered from 1 again, and a first lap's time equals its total.
        assertEquals(text(first, R.id.totalTime), text(first, R.id.lapTime));

        // A reset while the first lap's shrink is still running restores the full height too.
        click(R.id.fabPlay);
        click(R.id.fabReset);
        run(2_000);
        assertEquals(fullHeight, activity.findViewById(R.id.timeFragment).getHeight());
    }

    @Test
    public void resetWithoutALapKeepsTheTimeDisplaySize() {
        open();
        View timeFrame = activity.findViewById(R.id.timeFragment);
        int height = timeFrame.getHeight();
        // Two rounds of start, pause and reset with no lap in between, so no shrink ever starts.
        for (int i = 0; i < 2; i++) {
            click(R.id.fabPlay);
            run(1_000);
            click(R.id.fabPlay);
            click(R.id.fabReset);
            // idleFor can be used here because the timer is paused and no longer reposts itself,
            // so the looper can drain.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals(height, timeFrame.getHeight());
    }
}
