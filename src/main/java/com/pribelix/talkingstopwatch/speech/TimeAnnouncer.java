/*
 * Speaks text aloud through Android's TextToSpeech engine. init starts the engine, whose readiness
 * arrives later through onInit, and announce drops any text until that callback reports success.
 * shutDown stops speech and releases the engine.
 */
package com.pribelix.talkingstopwatch.speech;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

public class TimeAnnouncer {

    private TextToSpeech tts;
    private boolean isTTSInitialized = false;

    private static final String TAG = "TimeAnnouncer";

    public void init(Context context) {
        try {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        isTTSInitialized = true;
                    } else {
                        isTTSInitialized = false;
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    public void announce(String timeAsText){

        if  (!isTTSInitialized) {
            return;
        }

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // QUEUE_FLUSH cuts off any text still being spoken, so a new announcement replaces
                // the old one. The four-argument speak exists from Lollipop on, and older versions
                // use the three-argument form.
                tts.speak(timeAsText, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(timeAsText, TextToSpeech.QUEUE_FLUSH, null);
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    public void shutDown() {

        if (tts != null) {
            try {
                tts.stop();
                tts.shutdown();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
    }
}
