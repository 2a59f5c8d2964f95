/*
 * Builds the settings screen from the preferences XML and keeps the interval preference's summary
 * readable, such as "15 Seconds". The summary is set from the stored value at creation and
 * refreshed from the new value on each change.
 */
package com.pribelix.talkingstopwatch.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.pribelix.talkingstopwatch.R;

public class StopwatchPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        final TimeSelectionPreference intervalPreference = (TimeSelectionPreference) findPreference("notification_interval");
        intervalPreference.setSummary(intervalPreference.getDisplayValue());

        intervalPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (preference.getKey().equals("notification_interval")) {
                    TimeSelectionPreference intervalPreference = (TimeSelectionPreference)preference;
                    // The new value is used here because the listener runs before
                    // TimeSelectionPreference persists it; returning true lets that persist go
                    // ahead.
                    intervalPreference.setSummary(intervalPreference.getDisplayValue((String)newValue));
                }
                return true;
            }
        });
    }
}
