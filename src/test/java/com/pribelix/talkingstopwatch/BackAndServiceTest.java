/*
 * Checks back and the bound StopwatchService through MainActivity, opened by AppTestBase so the
 * service's binder is already handed over and TextToSpeech is reported ready. While the timer
 * runs, back asks first in a yes/no dialog; while it is idle, back closes at once. Starting the
 * timer binds the service, which then runs in the foreground with a held wake lock; pausing
 * unbinds it, and both are let go when the service is destroyed.
 */
package com.pribelix.talkingstopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Back, and the background service. */
public class BackAndServiceTest extends AppTestBase {

    @Test
    public void backWhileRunningAsksBeforeItStopsAndCloses() {
        open();
        click(R.id.fabPlay);
        // A second of running puts the activity into the state in which back must ask before it
        // closes.
        run(1_000);

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to stop and exit?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses the dialog, so the timer keeps counting: one second
        // before it and one after give the "00:02" checked below.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(1_000);
        assertFalse(activity.isFinishing());
        assertEquals("00:02", text(R.id.timerMinutesSeconds));

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the work posted by the positive click 100 ms to run before the checks.
        run(100);
        assertTrue(activity.isFinishing());
        assertEquals(R.drawable.ic_play_white_36dp, shownImage(R.id.fabPlay));
    }

    @Test
    public void backWhenNotRunningClosesAtOnce() {
        open();
        // The timer was never started, so back finishes at once and no dialog is ever built, which
        // leaves the latest dialog null.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void runningKeepsAForegroundServiceBoundUntilPause() {
        open();
        click(R.id.fabPlay);
        run(100);
        StopwatchService service = serviceController.get();
        assertSame(service, activity.myService);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Talking Stopwatch", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Running", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.talkingwatch, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        click(R.id.fabPlay);
        // The pause click unbinds exactly one service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // The host destroys a bound-only service once its last client unbinds.
        serviceController.destroy();
        // Destroying the service must release the wake lock and leave the foreground state.
        assertFalse(lock.isHeld());
        assertTrue(shadowOf(service).isForegroundStopped());

        // Tearing the activity down must also shut TextToSpeech down.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }
}
