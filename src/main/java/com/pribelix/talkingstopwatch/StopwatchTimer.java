/*
 * Measures elapsed time by reposting updateTimerTask on a Handler with zero delay while running,
 * and each run reports timeSwapBuff plus the current segment through onElapsed. pause folds the
 * segment into timeSwapBuff, and start opens a new segment. Because of this, paused time is never
 * counted. stop clears all counters, and newLap reports the time since the previous lap mark.
 */
package com.pribelix.talkingstopwatch;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Wrapper around Android Handler to provide timer functionality.
 */
class StopwatchTimer
{
    private StopwatchTimerEvents eventListener;

    private long startTime = 0L;
    private long timeInMilliseconds = 0L;
    private long updatedTime = 0L;
    private long timeSwapBuff = 0L;
    private long lastLapTimeInMilliSeconds = 0L;

    private boolean isRunning = false;

    private final Handler customHandler = new Handler();

    private final Runnable updateTimerTask = new Runnable()
    {
        public void run()
        {
            // uptimeMillis does not advance while the device sleeps.
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            // For example, 5000 ms from earlier runs plus 2000 ms in this segment gives 7000.
            updatedTime = timeSwapBuff + timeInMilliseconds;
            if(eventListener != null)
            {
                eventListener.onElapsed(updatedTime);
            }

            // Ask to run this task again in a delay of 0ms.
            customHandler.postDelayed(this, 0);
        }
    };

    public interface StopwatchTimerEvents
    {
        void onStarted();
        void onPaused();
        void onStopped();
        void onElapsed(long elapsed);
        void onLapCompleted(long lapElapsed, long elapsedTillLap);
    }

    public void setEventListener(StopwatchTimerEvents stopwatchTimerEventListener)
    {
        this.eventListener = stopwatchTimerEventListener;
    }

    public void start()
    {
        if(!isRunning)
        {
            startTime = SystemClock.uptimeMillis();
            isRunning = true;
            customHandler.postDelayed(updateTimerTask, 0);
            if(eventListener != null)
            {
                eventListener.onStarted();
            }
        }
    }

    public void pause()
    {
        if(isRunning)
        {
            // This adds the segment as measured at the last tick.
            timeSwapBuff += timeInMilliseconds;
            customHandler.removeCallbacks(updateTimerTask);
            isRunning = false;
            if(eventListener != null)
            {
                eventListener.onPaused();
            }
        }
    }

    public void stop()
    {
        startTime = 0L;
        timeInMilliseconds = 0L;
        timeSwapBuff = 0L;
        updatedTime = 0L;
        isRunning = false;
        lastLapTimeInMilliSeconds = 0;
        if(eventListener != null)
        {
            eventListener.onStopped();
        }
    }

    public void newLap()
    {
        if(isRunning && eventListener != null)
        {
            // For example, marks at 10000 and 25000 report a lap of 15000 and a total of 25000.
            eventListener.onLapCompleted(updatedTime - lastLapTimeInMilliSeconds, updatedTime);
            lastLapTimeInMilliSeconds = updatedTime;
        }
    }

    public boolean isRunning()
    {
        return isRunning;
    }
}
