/*
 * Loads the main preference screen and shows its own picker dialog for number picker preferences;
 * other dialog preferences get the library's default dialog.
 */
package com.soldevio.calendar.settings;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.soldevio.calendar.R;

/**
 * Subclasses override onCreatePreferences to load a different XML but keep this dialog handling.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
  private static final String FRAGMENT_TAG_DIALOG = "android.support.v7.preference.PreferenceFragment.DIALOG";

  @Override
  public void onCreatePreferences(Bundle bundle, String s) {
    //load preference layout
    addPreferencesFromResource(R.xml.preferences_main);
  }

  //number picker only
  @Override
  public void onDisplayPreferenceDialog(Preference preference) {
    final DialogFragment f;
    // The dialog is built from the preference key and given this fragment as its target.
    if (preference instanceof NumberPickerPreference) {
      f = NumberPickerPreferenceDialog.getInstance(preference.getKey());
      f.setTargetFragment(this, 0);
      f.show(getFragmentManager(), FRAGMENT_TAG_DIALOG);
    } else {
      super.onDisplayPreferenceDialog(preference);
    }
  }
}
