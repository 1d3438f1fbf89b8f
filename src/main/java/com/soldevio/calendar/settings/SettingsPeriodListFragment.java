package com.soldevio.calendar.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.soldevio.calendar.R;

/*
    SettingsPeriodList fragment UI.
 */
public class SettingsPeriodListFragment extends PreferenceFragmentCompat {
    /**
     * Called during {@link #onCreate(Bundle savedInstanceState)} to supply the preferences
     * for this fragment.
     * @param savedInstanceState expected state for the {@link PreferenceFragmentCompat}
     * @param rootKey requested root key for the new graph
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Builds the period list screen from its XML resource. rootKey is never passed on, so
        // nested screens in that file are not opened as the root.
        addPreferencesFromResource(R.xml.preferences_period);
    }
}
