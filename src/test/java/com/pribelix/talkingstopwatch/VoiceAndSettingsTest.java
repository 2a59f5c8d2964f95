/*
 * Checks the spoken announcements, the voice switch on the main screen, and the settings screen
 * that sets the interval. Settings are written straight into the default preferences before
 * MainActivity opens, and what is spoken is read from the last TextToSpeech instance, the one
 * open() reported ready. The settings tests follow the settings button to PreferenceActivity,
 * build it from the intent it was started with, and work the interval's picker dialog from its
 * preference list.
 */
package com.pribelix.talkingstopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.pribelix.talkingstopwatch.preference.PreferenceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Spoken time, the voice switch and the settings. */
public class VoiceAndSettingsTest extends AppTestBase {

    private SharedPreferences prefs() {
        // This is the store the settings screen writes and MainActivity reads back, as the
        // interval test shows.
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void voiceEvery5Seconds() {
        // Voice and vibration on, with an interval of five seconds written in the "m:s" form.
        prefs().edit().putBoolean("voice_notification", true).putBoolean("notification_vibration", true)
                .putString("notification_interval", "0:05").commit();
    }

    private List<String> spoken() {
        // Returns every spoken string in the order it was spoken.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void speaksEachIntervalOnceWithAVibration() {
        voiceEvery5Seconds();
        open();
        click(R.id.fabPlay);
        run(11_000);
        // Two marks pass in 11 s, at 5 and 10 s; each is spoken once, with no space between number
        // and unit, and nothing is spoken at zero.
        assertEquals(Arrays.asList("5seconds", "10seconds"), spoken());
        // Each announcement comes with a vibration of 300 ms.
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Vibrator.class)).getMilliseconds());

        run(54_000);
        // At 65 s the time is spoken split into minutes and seconds: 1 minute 5 seconds.
        assertEquals("1minutes5seconds", spoken().get(spoken().size() - 1));
    }

    @Test
    public void speaksNothingWithVoiceOff() {
        open();
        click(R.id.fabPlay);
        run(31_000);
        // No voice setting is stored, and the default 15 s interval passes twice in 31 s, yet
        // nothing is spoken.
        assertEquals(Collections.emptyList(), spoken());
    }

    @Test
    public void afterAResetTheNextStartSpeaksNothingAtZero() {
        voiceEvery5Seconds();
        open();
        click(R.id.fabPlay);
        run(6_000);
        click(R.id.fabPlay);
        // Pause, reset and start follow each other with no time passing in between.
        click(R.id.fabReset);
        click(R.id.fabPlay);
        run(1_000);
        // Only the 5 s mark of the first run is spoken: the restart from zero says nothing at
        // zero, and 1 s is short of the next mark.
        assertEquals(Collections.singletonList("5seconds"), spoken());
    }

    @Test
    public void runsLongerThan25DaysAnnounceTheRightTime() {
        voiceEvery5Seconds();
        open();
        click(R.id.fabPlay);
        run(100);
        // 25 days is 2,160,000,000 ms, above the largest int, 2,147,483,647, so the announced time
        // must be worked out in long arithmetic to come out right.
        ShadowSystemClock.advanceBy(Duration.ofDays(25));
        run(6_000);
        // 25 days is 36,000 minutes; the 100 ms before the jump plus the 6 s after it reach the
        // mark 5 s past it.
        assertEquals("36000minutes5seconds", spoken().get(spoken().size() - 1));
    }

    @Test
    public void switchStoresOnlyAUserToggleAndResyncsOnResume() {
        open();
        SwitchCompat voice = (SwitchCompat) activity.findViewById(R.id.notificationSwitch);
        // A click is a user toggle, so it is stored and announced with a toast.
        voice.performClick();
        assertTrue(prefs().getBoolean("voice_notification", false));
        assertEquals("Voice Notification Enabled", ShadowToast.getTextOfLatestToast());
        voice.performClick();
        assertFalse(prefs().getBoolean("voice_notification", true));
        assertEquals("Voice Notification Disabled", ShadowToast.getTextOfLatestToast());

        // While the activity is paused, the stored value changes behind the switch.
        controller.pause();
        prefs().edit().putBoolean("voice_notification", true).commit();
        int toasts = ShadowToast.shownToastCount();
        controller.resume();
        assertTrue(voice.isChecked());
        // On resume the switch follows the stored value without a toast, so a change made in code
        // is not handled as a user toggle.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    private PreferenceFragment openSettings() {
        open();
        click(R.id.preferenceButton);
        // Robolectric only records the started intent, so the test builds PreferenceActivity from
        // it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferenceActivity.class.getName(), started.getComponent().getClassName());
        PreferenceActivity settings = Robolectric.buildActivity(PreferenceActivity.class, started).setup().get();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the interval row, sets the pickers and presses the given dialog button. */
    private AlertDialog chooseInterval(PreferenceFragment settings, int minutes, int seconds, int button) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // Position 2 of the list is the interval row, the one whose click opens the picker dialog.
        shadowOf(list).performItemClick(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.minutesPicker)).setValue(minutes);
        ((NumberPicker) dialog.findViewById(R.id.secondsPicker)).setValue(seconds);
        dialog.getButton(button).performClick();
        // Runs what the button click posted, so the stored value and the summary are updated
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void settingsChangeTheIntervalThatMainActivityAnnounces() {
        prefs().edit().putBoolean("voice_notification", true).commit();
        PreferenceFragment settings = openSettings();
        assertNotNull(settings.findPreference("voice_notification"));
        assertNotNull(settings.findPreference("notification_vibration"));
        Preference interval = settings.findPreference("notification_interval");
        // No interval is stored yet, so the summary shows the 15-second default.
        assertEquals("15 Seconds", interval.getSummary());

        AlertDialog dialog = chooseInterval(settings, 0, 7, DialogInterface.BUTTON_POSITIVE);
        NumberPicker minutes = (NumberPicker) dialog.findViewById(R.id.minutesPicker);
        NumberPicker seconds = (NumberPicker) dialog.findViewById(R.id.secondsPicker);
        // Minutes can be picked from 0 to 60 and seconds from 0 to 59.
        assertEquals(Arrays.asList(0, 60, 0, 59), Arrays.asList(minutes.getMinValue(), minutes.getMaxValue(),
                seconds.getMinValue(), seconds.getMaxValue()));
        // The choice is stored without zero padding, as "0:7".
        assertEquals("0:7", prefs().getString("notification_interval", null));
        assertEquals("7 Seconds", interval.getSummary());

        click(R.id.fabPlay);
        run(7_500);
        // A 7.5 s run passes exactly one 7 s mark.
        assertEquals(Collections.singletonList("7seconds"), spoken());
    }

    @Test
    public void intervalDialogKeepsCancelsRaisesShortOnesAndReopensOnTheLastAccepted() {
        PreferenceFragment settings = openSettings();
        Preference interval = settings.findPreference("notification_interval");

        chooseInterval(settings, 2, 5, DialogInterface.BUTTON_NEGATIVE);
        // Cancelling stores nothing and leaves the summary on the default.
        assertNull(prefs().getString("notification_interval", null));
        assertEquals("15 Seconds", interval.getSummary());

        AlertDialog dialog = chooseInterval(settings, 0, 3, DialogInterface.BUTTON_POSITIVE);
        // A 3 s choice is raised to the 5 s minimum, with a toast, and stored as "0:5".
        assertEquals("Minimum interval should be 5 seconds.", ShadowToast.getTextOfLatestToast());
        assertEquals("0:5", prefs().getString("notification_interval", null));
        assertEquals("5 Seconds", interval.getSummary());

        shadowOf((ListView) settings.getView().findViewById(android.R.id.list)).performItemClick(2);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reopening the dialog shows the last accepted value, 5 s, not the 3 s that was picked.
        assertEquals(5, ((NumberPicker) dialog.findViewById(R.id.secondsPicker)).getValue());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        chooseInterval(settings, 2, 5, DialogInterface.BUTTON_POSITIVE);
        // With minutes above zero, both parts appear in the summary.
        assertEquals("2 Minutes 5 Seconds", interval.getSummary());
    }
}
