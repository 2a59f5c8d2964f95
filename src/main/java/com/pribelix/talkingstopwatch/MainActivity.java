/*
 * Runs the stopwatch screen: the two floating buttons drive a StopwatchTimer, and the timer calls
 * back through StopwatchTimerEvents to swap button icons, show the time in TimeFragment, add laps
 * to LapListFragment and speak the time at intervals. StopwatchService is bound in onStarted and
 * unbound in onPaused, so it stays bound only while the timer runs. Settings come from the default
 * SharedPreferences once in onCreate and are kept current by a change listener. The notification
 * switch writes back to that same preference. Showing the lap list shrinks the time frame to half
 * height with ResizeAnimation, and a reset grows it back.
 */
package com.pribelix.talkingstopwatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.pribelix.talkingstopwatch.common.Utils;
import com.pribelix.talkingstopwatch.fragments.LapListFragment;
import com.pribelix.talkingstopwatch.fragments.TimeFragment;
import com.pribelix.talkingstopwatch.preference.PreferenceActivity;
import com.pribelix.talkingstopwatch.preference.TimeSelectionPreference;
import com.pribelix.talkingstopwatch.speech.TimeAnnouncer;

/**
 * Main activity for Stop Watch.
 */
public class MainActivity extends AppCompatActivity implements StopwatchTimer.StopwatchTimerEvents
{

    /**
     * Single timer owned by this activity; its events come back to onStarted, onPaused, onStopped,
     * onElapsed and onLapCompleted below.
     */
    private StopwatchTimer stopwatchTimer;
    private FloatingActionButton startButton;
    private FloatingActionButton resetButton;
    private TimeFragment timeFragment;
    private LapListFragment lapListFragment;
    private View timeFragmentFrame;
    private View lapListFragmentFrame;
    private TimeAnnouncer timeAnnouncer;
    private SwitchCompat notificationSwitch;

    private Animation animShow;
    private Animation animHide;

    /**
     * Set from the bindService result in onStarted and from onServiceConnected; onPaused reads it
     * so unbindService runs once per binding.
     */
    boolean isBound = false;
    StopwatchService myService;

    private ServiceConnection myConnection;

    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener spChanged;
    /**
     * Cached preference values, kept current by spChanged; notificationInterval is in seconds.
     */
    private boolean notificationEnabled;
    private int notificationInterval;
    private boolean vibrationEnabled;
    /**
     * Lets onLapCompleted and onStopped call show or hide only when the list state actually
     * changes.
     */
    private boolean lapListVisible = false;
    private int lastNotifiedTimeInSeconds = 0;
    /**
     * Full height of the time frame; 0 means it has not been measured yet.
     */
    private int timeFragmentFrameHeight = 0;
    private Vibrator vibrator = null;


    /*
        Initialize all objects and set class members to their initial states.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A window feature must be requested before any content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);


        // The service lives in this process, so the binder can be cast to StopwatchBinder to reach
        // the service object.
        myConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service)
            {
                StopwatchService.StopwatchBinder binder = (StopwatchService.StopwatchBinder) service;
                myService = binder.getService();
                isBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                isBound = false;
            }
        };

        stopwatchTimer = new StopwatchTimer();

        startButton = (FloatingActionButton)findViewById(R.id.fabPlay);
        startButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // One button toggles: it pauses a running timer and otherwise starts it.
                startCounter();
            }
        });

        resetButton = (FloatingActionButton)findViewById(R.id.fabReset);
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The second button records a lap while running and resets the timer while paused.
                resetCounter();
            }
        });

        ImageButton preferenceButton = (ImageButton)findViewById(R.id.preferenceButton);
        preferenceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, PreferenceActivity.class));
            }
        });

        lapListFragmentFrame = findViewById(R.id.lapListFragment);
        timeFragmentFrame = findViewById(R.id.timeFragment);

        stopwatchTimer.setEventListener(this);

        timeFragment = new TimeFragment();
        lapListFragment = new LapListFragment();
        timeAnnouncer = new TimeAnnouncer();
        timeAnnouncer.init(this);

        animShow = AnimationUtils.loadAnimation(this, R.anim.view_show);
        animHide = AnimationUtils.loadAnimation(this, R.anim.view_hide);

        // Register fragments with the activity.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Each frame gets a new fragment; commit schedules the transaction instead of running it
        // at once.
        fragmentManager.beginTransaction().replace(R.id.timeFragment, timeFragment).commit();
        fragmentManager.beginTransaction().replace(R.id.lapListFragment, lapListFragment).commit();

        // Must run before the switch setup, because it fills notificationEnabled, which setChecked
        // reads.
        registerSharedPreferenceListener();
        setupMediaVolume();

        notificationSwitch = (SwitchCompat)findViewById(R.id.notificationSwitch);
        // The state is set before the listener is attached, so the first setChecked neither writes
        // the preference nor shows a toast.
        notificationSwitch.setChecked(notificationEnabled);
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Skips calls where the switch already matches the cached value. For example,
                // onResume may set the switch to a value that the listener has already copied into
                // notificationEnabled, and that must not write or toast again.
                if(isChecked != notificationEnabled)
                {
                    // No direct assignment is made here; the preference write fires spChanged,
                    // which updates notificationEnabled.
                    prefs.edit().putBoolean("voice_notification", isChecked).apply();
                    if(isChecked)
                    {
                        Toast.makeText(MainActivity.this, "Voice Notification Enabled", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(MainActivity.this, "Voice Notification Disabled", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy( )
    {
        // A running timer would keep ticking into this destroyed activity; pausing it also unbinds
        // the service through onPaused, and does nothing when the timer is not running.
        stopwatchTimer.pause();
        // Pairs with the registration in registerSharedPreferenceListener.
        prefs.unregisterOnSharedPreferenceChangeListener(spChanged);

        if(timeAnnouncer != null)
        {
            timeAnnouncer.shutDown();
        }

        super.onDestroy( );
    }

    @Override
    public void onBackPressed( )
    {
        // If timer is running, close only with confirmation.
        if(this.stopwatchTimer.isRunning())
        {
            showExitConfirmDialog();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The preference may have changed in PreferenceActivity; spChanged already updated the
        // field, and this brings the switch in line with it.
        notificationSwitch.setChecked(notificationEnabled);
    }

    private void showExitConfirmDialog()
    {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setMessage("Are you sure you want to stop and exit?");
        alertDlg.setCancelable(false);
        alertDlg.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                if(stopwatchTimer.isRunning())
                {
                    // Pausing fires onPaused, which unbinds the service before the activity
                    // closes.
                    stopwatchTimer.pause();
                }
                // Calls the base class directly, because calling this class's override would show
                // this dialog again.
                MainActivity.super.onBackPressed();
            }
        });

        alertDlg.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDlg.create();

        // show it
        alertDialog.show();
    }

    private void setupMediaVolume()
    {
        // Makes the volume keys adjust the music stream, which is the stream the check below
        // reads.
        setVolumeControlStream( AudioManager.STREAM_MUSIC );
        AudioManager audio = (AudioManager) getSystemService( AUDIO_SERVICE );
        // The check runs once per onCreate and only shows a warning; 5 is measured on the stream's
        // own volume scale.
        if(audio.getStreamVolume(AudioManager.STREAM_MUSIC) <= 5)
        {
            Toast.makeText(this, "Please increase the volume, it is too low for the notification.", Toast.LENGTH_LONG).show();
        }
    }

    private void registerSharedPreferenceListener( )
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        notificationEnabled = prefs.getBoolean("voice_notification", false);
        vibrationEnabled = prefs.getBoolean("notification_vibration", false);

        // The interval is stored as a string and converted to total seconds by
        // TimeSelectionPreference.
        notificationInterval = TimeSelectionPreference.getTotalTimeInSeconds(
                prefs.getString("notification_interval", TimeSelectionPreference.DEFAULT_VALUE));

        // Keys not listed in the switch are ignored.
        spChanged = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
            {
                switch(key)
                {
                    case "voice_notification":
                    {
                        notificationEnabled = sharedPreferences.getBoolean(key, false);
                        break;
                    }
                    case "notification_vibration":
                    {
                        vibrationEnabled = sharedPreferences.getBoolean(key, false);
                        break;
                    }
                    case "notification_interval":
                    {
                        String interval = sharedPreferences.getString(key, TimeSelectionPreference.DEFAULT_VALUE);
                        notificationInterval = TimeSelectionPreference.getTotalTimeInSeconds(interval);
                        break;
                    }
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(spChanged);
    }

    private void startCounter()
    {
        if(stopwatchTimer.isRunning())
        {
            stopwatchTimer.pause();
        }
        else
        {
            stopwatchTimer.start();
        }
    }

    private void resetCounter()
    {
        if(stopwatchTimer.isRunning())
        {
            stopwatchTimer.newLap();
        }
        else
        {
            stopwatchTimer.stop();
        }
    }

    @Override
    public void onStarted()
    {
        showPauseButton();
        showLapButton();

        // bindService returns false on failure, which leaves isBound false, so the next start
        // tries again. BIND_AUTO_CREATE creates the service when needed, and its onBind puts up
        // the foreground notification.
        if(!isBound)
        {
            Intent intent = new Intent(this, StopwatchService.class);
            isBound = bindService(intent, myConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onPaused()
    {
        showStartButton();
        showResetButton();
        // The service is only bound, never started, so once this last client unbinds it can be
        // destroyed.
        if (isBound) {
            unbindService(myConnection);
            isBound = false;
        }
    }

    @Override
    public void onStopped()
    {
        // Fired after stop has cleared the counters; this clears the display, hides the reset
        // button and empties the lap list.
        timeFragment.clearTime();
        hideResetButton();
        lapListFragment.clearLapList();
        if(lapListVisible)
        {
            hideListFragment();
        }
        // Resetting the marker lets the next run announce its first interval again.
        lastNotifiedTimeInSeconds = 0;
    }

    @Override
    public void onLapCompleted(long lapElapsed, long totalElapsed)
    {
        // The first lap of a run opens the list before the lap is added.
        if(!lapListVisible)
        {
            showListFragment();
        }
        lapListFragment.addNewLap(lapElapsed, totalElapsed);
    }

    @Override
    public void onElapsed(long elapsedMilliSeconds)
    {
        String strMinutes = Utils.getMinutesString(elapsedMilliSeconds);
        String strMilliSeconds = Utils.getMilliSecondsString(elapsedMilliSeconds);
        timeFragment.displayTime(strMinutes, strMilliSeconds);

        // Runs on every timer tick; announceTime itself filters out all ticks except interval
        // boundaries.
        announceTime(elapsedMilliSeconds);
    }

    private void showPauseButton()
    {
        startButton.setImageDrawable(getImage(R.drawable.ic_pause_white_36dp));
    }

    private void showStartButton()
    {
        startButton.setImageDrawable(getImage(R.drawable.ic_play_white_36dp));
    }

    private void showLapButton()
    {
        resetButton.setVisibility(View.VISIBLE);
        resetButton.setImageDrawable(getImage(R.drawable.ic_lap_white_36dp));
    }

    private void showResetButton()
    {
        resetButton.setImageDrawable(getImage(R.drawable.ic_reset_time_white_36dp));
    }

    private void hideResetButton( )
    {
        resetButton.setVisibility(View.GONE);
    }

    /**
     * From Lollipop on, the theme-aware overload is used.
     */
    private Drawable getImage(int id)
    {
        // getDrawable is deprecated in newer version.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                getResources().getDrawable(id, this.getTheme()) :
                getResources().getDrawable(id);
    }

    private void showListFragment()
    {
        try
        {
            // The full height is taken before the first resize, because a reset or lap may come
            // while a resize still runs and the current height is then only part way.
            if(timeFragmentFrameHeight == 0)
            {
                timeFragmentFrameHeight = timeFragmentFrame.getHeight();
            }
            // Shrink the time fragment to half its full height
            final int targetHeight = timeFragmentFrameHeight / 2;

            ResizeAnimation resizeAnimation = new ResizeAnimation(timeFragmentFrame, targetHeight);
            resizeAnimation.setDuration(800);
            timeFragmentFrame.startAnimation(resizeAnimation);

            lapListFragmentFrame.setVisibility(View.VISIBLE);
            // The visibility is set first, so the show animation plays on a visible view.
            lapListFragmentFrame.startAnimation(animShow);
            lapListVisible = true;
        }
        catch(Exception e)
        {
            Log.e("MainActivity", e.getMessage());
        }
    }

    /**
     * This depends on timeFragmentFrameHeight having been measured by showListFragment, which
     * always runs before the list can be visible.
     */
    private void hideListFragment()
    {
        // Grow the time fragment back to its full height
        ResizeAnimation resizeAnimation = new ResizeAnimation(timeFragmentFrame, timeFragmentFrameHeight);
        resizeAnimation.setDuration(600);
        timeFragmentFrame.startAnimation(resizeAnimation);

        // The hide animation is skipped when the list is already gone.
        if(lapListFragmentFrame.getVisibility() != View.GONE)
        {
            lapListFragmentFrame.startAnimation(animHide);
            lapListFragmentFrame.setVisibility(View.GONE);
        }

        lapListVisible = false;
    }

    private void announceTime(long elapsedMilliSeconds)
    {
        if(this.notificationEnabled)
        {
            int elapsedSeconds = (int) (elapsedMilliSeconds / 1000);
            // onElapsed fires many times within each second. lastNotifiedTimeInSeconds stops
            // repeats inside the same second; for example, with a 30 s interval, every tick from
            // 30000 to 30999 ms gives 30, but only the first one announces. A notificationInterval
            // of 0 throws ArithmeticException. A reset sets lastNotifiedTimeInSeconds back to 0,
            // so 0 s is never announced.
            if(elapsedSeconds % this.notificationInterval == 0 && elapsedSeconds != this.lastNotifiedTimeInSeconds)
            {
                // For example, 90 s gives 1 minute and 30 seconds. A zero part is left out, so 60
                // s speaks only the minute part.
                int mins = elapsedSeconds / 60;
                int secs = elapsedSeconds % 60;
                timeAnnouncer.announce(
                        (mins == 0 ? "" : Integer.toString(mins) + "minutes") +
                                (secs == 0 ? "" : Integer.toString(secs) + "seconds"));
                vibrate();
                // Recording the announced second is what blocks repeats on the later ticks of the
                // same second.
                this.lastNotifiedTimeInSeconds = elapsedSeconds;
            }
        }
    }

    private void vibrate()
    {
        if(vibrationEnabled)
        {
            if(vibrator == null)
            {
                // The service is fetched on the first vibration and then reused.
                vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            }
            if(vibrator.hasVibrator())
            {
                // Vibrates for 300 ms.
                vibrator.vibrate(300);
            }
        }
    }

    /**
     * Animates a view's layout height from its height at construction to targetHeight.
     */
    public class ResizeAnimation extends Animation
    {
        final int targetHeight;
        View view;
        final int startHeight;

        public ResizeAnimation(View view, int targetHeight)
        {
            this.view = view;
            this.targetHeight = targetHeight;
            // The start height is read at construction, so a resize that begins mid-animation
            // starts from the current partial height.
            startHeight = view.getHeight();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // Linear interpolation; for example, from 600 to 300 at interpolatedTime 0.5 gives
            // 450.
            int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            view.getLayoutParams().height = newHeight;
            // Changing the height in the layout params only takes effect after a new layout pass.
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds()
        {
            // This tells the framework that the animation changes the view's bounds, not just how
            // it is drawn.
            return true;
        }
    }
}
