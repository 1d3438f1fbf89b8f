/*
 * Reuses SettingsFragment's number picker dialog handling, but loads the ovulation notification
 * preference XML instead of the main one.
 */
package com.soldevio.calendar.settings;

import android.os.Bundle;

import com.soldevio.calendar.R;

public class SettingsNotificationOvulationFragment extends SettingsFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        //load preference layout
        addPreferencesFromResource(R.xml.preferences_notification_ovulation);
    }
}
