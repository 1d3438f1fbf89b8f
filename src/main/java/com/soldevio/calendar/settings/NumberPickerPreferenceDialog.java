/*
 * Dialog fragment that edits a NumberPickerPreference: getInstance puts the preference key in the
 * arguments, onBindDialogView loads the stored number into the picker, and onDialogClosed passes
 * the picked value to the preference's setValue when OK was chosen.
 */
package com.soldevio.calendar.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.soldevio.calendar.R;

public class NumberPickerPreferenceDialog extends PreferenceDialogFragmentCompat
                                                implements DialogPreference.TargetFragment {

  private NumberPicker numberPicker;
  private Context mContext;

  public NumberPickerPreferenceDialog() {}

  public static NumberPickerPreferenceDialog getInstance(String key) {
    final NumberPickerPreferenceDialog fragment = new NumberPickerPreferenceDialog();
    final Bundle b = new Bundle(1);
    b.putString(ARG_KEY, key);
    fragment.setArguments(b);

    return fragment;
  }

  @Override
  protected View onCreateDialogView(Context context) {
    mContext = context;
    return super.onCreateDialogView(context);
  }

  @Override
  protected void onBindDialogView(View view) {
    int number = getNumberPickerPreference().getNumber();
    numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
    // The picker offers only 1 to 99 without wrap-around; NumberPicker clamps a stored value
    // outside that range, such as the default 0, so the dialog opens showing 1.
    numberPicker.setMinValue(1);
    numberPicker.setMaxValue(99);
    numberPicker.setWrapSelectorWheel(false);
    numberPicker.setValue(number);
    super.onBindDialogView(view);
  }

  @Override
  public void onDialogClosed(boolean positiveResult) {
    // when the user selects OK, we set the new value of this preference
    if (positiveResult) {
      NumberPickerPreference preference = (NumberPickerPreference) getPreference();
      preference.setValue(numberPicker.getValue());
    }
  }

  private NumberPickerPreference getNumberPickerPreference() {
    return (NumberPickerPreference) getPreference();
  }

  @NonNull
  @Override
  public Preference findPreference(@NonNull CharSequence key) {
    // Answers any key with the preference this dialog was opened for.
    return getPreference();
  }
}
