package com.pribelix.talkingstopwatch.preference;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Settings screen started by MainActivity's settings button; shows StopwatchPreferenceFragment.
 */
public class PreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs on every create, including recreation. Using replace rather than add keeps a
        // single fragment in the content view.
        super.onCreate(savedInstanceState);

        // StopwatchPreferenceFragment is a platform fragment, so the platform manager hosts it.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new StopwatchPreferenceFragment())
                .commit();
    }
}
