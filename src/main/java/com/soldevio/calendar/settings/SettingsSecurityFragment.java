package com.soldevio.calendar.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.soldevio.calendar.R;

/*
    SettingsSecurity fragment UI.
 */
public class SettingsSecurityFragment extends PreferenceFragmentCompat {

    /**
     * Called during {@link #onCreate(Bundle savedInstanceState)} to supply the preferences
     * for this fragment.
     * @param savedInstanceState expected state
     * @param rootKey requested root key
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Adds every preference declared in the security XML to this screen. rootKey is ignored,
        // so the whole file is always the root.
        addPreferencesFromResource(R.xml.preferences_security);
    }
}
