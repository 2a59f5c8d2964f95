package com.pribelix.talkingstopwatch;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

/**
 * If stopwatch is running, show foreground notification to increase the chances that stopwatch is not killed when
 * system runs out of resources.
 */
public class StopwatchService extends Service
{
    private static final String TAG = "TalkingStopWatchService";
    private static final int NOTIFICATION_ID = 0x001;
    private final IBinder myBinder = new StopwatchBinder();
    PowerManager.WakeLock wl;

    NotificationCompat.Builder notifyBuilder;

     /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    public class StopwatchBinder extends Binder
    {
        /**
         * The service runs in the activity's process, so clients get the instance itself.
         */
        StopwatchService getService()
        {
            return StopwatchService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // The notification and wake lock are set up on bind, not on start, because the service is
        // only ever bound. onBind runs once per distinct intent, so the wake lock is acquired
        // once.
        notifyBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Talking Stopwatch")
                .setSmallIcon(R.drawable.talkingwatch);

        notifyBuilder.setContentText("Running");

        Intent mainActivityIntent = new Intent(this, MainActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, mainActivityIntent, 0);
        notifyBuilder.setContentIntent(pIntent);
        startForeground(NOTIFICATION_ID, notifyBuilder.build());

        //Keep CPU alive as timer needs to run.
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so the handler's ticks
        // and announcements go on.
        wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,TAG);

        wl.acquire();
        return myBinder;
    }

    @Override
    public void onDestroy()
    {
        // Released here, balancing the single acquire in onBind.
        wl.release();
        stopForeground(true);
        super.onDestroy();
    }
}
