package com.soldevio.calendar.settings;

import android.os.Bundle;

import com.soldevio.calendar.R;

/*
    SettingsNotificationPillsBefore fragment UI.
 */
public class SettingsNotificationPillsBeforeFragment extends SettingsFragment {
    /**
     * Called during {@link #onCreate(Bundle savedInstanceState)} add a preferences from a
     * resource.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflates the pills-before XML into this screen. rootKey is ignored, so every preference
        // in that file is shown.
        addPreferencesFromResource(R.xml.preferences_notification_pills_before);
    }
}
