package com.soldevio.calendar.settings;

import android.os.Bundle;

import com.soldevio.calendar.R;

/*
    SettingsNotificationPills fragment UI.
 */
public class SettingsNotificationPillsFragment extends SettingsFragment {
    /**
     * Called during {@link #onCreate(Bundle savedInstanceState)} add a preferences from a
     * resource.
     * @param savedInstanceState expected state for the fragment
     * @param rootKey requested root key for the new graph
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Builds this screen from the pills notification XML. rootKey is not used, so the full
        // hierarchy from that file is always added.
        addPreferencesFromResource(R.xml.preferences_notification_pills);
    }
}
