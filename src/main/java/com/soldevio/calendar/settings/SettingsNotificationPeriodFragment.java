package com.soldevio.calendar.settings;

import android.os.Bundle;

import com.soldevio.calendar.R;

/*
    SettingsNotificationPeriod fragment UI.
 */
public class SettingsNotificationPeriodFragment extends SettingsFragment {
    /**
     * Called during {@link #onCreate(Bundle savedInstanceState)} add a preferences from a
     * resource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the notification period XML into this screen. rootKey is not passed on, so the
        // whole file is always shown.
        addPreferencesFromResource(R.xml.preferences_notification_period);
    }
}
