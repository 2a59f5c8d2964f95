package com.pribelix.talkingstopwatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

/**
 * Starts MainActivity as Robolectric's host does, and does for the app what that host does not:
 * hands over StopwatchService's binder on bind, reports TextToSpeech ready, and steps the looper
 * while the timer, which reposts itself at once, keeps it from ever going idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected ServiceController<StopwatchService> serviceController;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void handOverServiceBinder() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, StopwatchService.class);
        // Only create() is called and the service is never started here, so it is a bound-only
        // service.
        serviceController = Robolectric.buildService(StopwatchService.class, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, StopwatchService.class), serviceController.get().onBind(intent));
    }

    protected MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // This reads the last TextToSpeech instance, so it must run after setup() has created the
        // activity's own.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return activity;
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Lets the given time pass in 20 ms steps, running what falls due on the main looper. A
     * drawing frame, which waits behind a sync barrier, moves the clock on by itself.
     */
    protected void run(long millis) {
        // Example: run(50) advances the clock by 20, 20 and then 10 ms.
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            // Steps are capped at 20 ms so each due task runs close to its due time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(20, end - SystemClock.uptimeMillis())));
            // A zero time means nothing is queued. At most 3 tasks run per step, because the
            // self-reposting timer would otherwise hold the loop here forever.
            for (int i = 0; i < 3 && !looper().getNextScheduledTaskTime().isZero()
                    && looper().getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
                looper().runOneTask();
            }
        }
    }

    private ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    protected int shownImage(int buttonId) {
        FloatingActionButton button = (FloatingActionButton) activity.findViewById(buttonId);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    protected String shownTime() {
        return text(R.id.timerMinutesSeconds) + "." + text(R.id.timerMilliseconds);
    }

    protected String text(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
