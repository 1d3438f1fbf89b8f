/*
 * Stores one integer setting and shows it as a summary such as "21 " followed by a unit word whose
 * form depends on the number. The unit words and a flag come from XML attributes.
 * NumberPickerPreferenceDialog reads the current value through getNumber and writes the chosen one
 * back through setValue, which persists it, refreshes the summary and, for flagged entries, calls
 * MainPreferences.
 */
package com.soldevio.calendar.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.soldevio.calendar.R;

public class NumberPickerPreference extends DialogPreference {

  private static final int DEFAULT_VALUE = 0;

  /**
   * Unit words for 1, for the general plural, for numbers ending in 1 and for those ending in 2 to
   * 4, as chosen in setSummaryString.
   */
  private String itemStringOne;
  private String itemStringMulti;
  private String itemStringEx1;
  private String itemStringEx2;
  private boolean isDateValuePreferences;
  private int number;
  private Context mContext;

  public NumberPickerPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    // Only this constructor reads the custom attributes; the other constructors leave the unit
    // strings null and the flag false.
    TypedArray attributes = context.obtainStyledAttributes(
            attrs, R.styleable.NumberPickerPreference, 0, 0);

    itemStringOne = attributes.getString(R.styleable.NumberPickerPreference_itemStringOne);
    itemStringMulti = attributes.getString(R.styleable.NumberPickerPreference_itemStringMulti);
    itemStringEx1 = attributes.getString(R.styleable.NumberPickerPreference_itemStringEx1);
    itemStringEx2 = attributes.getString(R.styleable.NumberPickerPreference_itemStringEx2);
    isDateValuePreferences = attributes.getBoolean(
            R.styleable.NumberPickerPreference_isDateValuePreferences, false);

    // The TypedArray has to be recycled once read, as the framework reuses it.
    attributes.recycle();

    initPreference(context);
  }
  public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initPreference(context);
  }
  public NumberPickerPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                                                      int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    initPreference(context);
  }
  public NumberPickerPreference(Context context)
  {
    super(context);
    initPreference(context);
  }

  private void initPreference(Context context)
  {
    mContext = context;
    setDialogLayoutResource(R.layout.number_picker_preference);
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index)
  {
    // Integer from the android:defaultValue attribute, or 0 if absent; it comes back as
    // defaultValue in onSetInitialValue.
    return a.getInt(index, DEFAULT_VALUE);
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
  {
    // On restore the stored value is used, falling back to 0 when nothing was saved; otherwise the
    // XML default is taken and written once, so later starts restore it.
    if(restoreValue) {
      number = getPersistedInt(DEFAULT_VALUE);
    } else {
      number = (int) defaultValue;
      if (shouldPersist()) {
        persistInt(number);
      }
    }
    setSummaryString(number);
  }

  public void setValue(int number)
  {
    // The value is kept, persisted and shown only if the change listener accepts it.
    if (callChangeListener(number)) {
      this.number = number;
      persistInt(this.number);
      setSummaryString(this.number);

      if (isDateValuePreferences) {
        MainPreferences.getInstance(mContext).setDataValueChanged(true);
      }
    }
  }

  // Picks the plural form of the unit word from the last digits of the number
  private void setSummaryString(int number)
  {
    boolean isEx1 = false;
    boolean isEx2 = false;
    String numStr = Integer.toString(number);
    String summary = number + " ";

    // Worked cases: 21 and 101 end in 1 but not 11 and take itemStringEx1; 3, 22 and 104 take
    // itemStringEx2; 11 to 14, 25 and 111 take itemStringMulti; 1, 0 and negatives skip this test
    // and take itemStringOne.
    if(number > 1) {
      if ((numStr.endsWith("1") && !numStr.endsWith("11")) ||
              (numStr.endsWith("2") && !numStr.endsWith("12")) ||
              (numStr.endsWith("3") && !numStr.endsWith("13")) ||
              (numStr.endsWith("4") && !numStr.endsWith("14"))) {
        if (numStr.endsWith("1")) {
          isEx1 = true;
        } else {
          isEx2 = true;
        }
      }
    }

    if(number > 1) {
      if(isEx1) {
        summary += itemStringEx1;
      } else {
        if(isEx2) {
          summary += itemStringEx2;
        } else {
          summary += itemStringMulti;
        }
      }
    } else {
      summary += itemStringOne;
    }
    setSummary(summary);
  }

  public int getNumber()
  {
    return number;
  }
}
