package com.soldevio.calendar.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.soldevio.calendar.MyApp;
import com.soldevio.calendar.R;
import com.soldevio.calendar.model.TrackerLab;
import com.soldevio.calendar.notification.AlarmReceiver;

import java.text.DecimalFormat;

/**
 * A {@link Preference} that allows for setting of time value.
 */
public class TimePreference extends Preference {
    /**
     * Used when nothing is persisted yet. It must keep the "H:M" shape, because the parse helpers
     * split on ':'.
     */
    private static final String DEFAULT_VALUE = "00:00";
    private static final String TIME_FORMAT = "00";
    /**
     * Pads to two digits, so 7 and 5 become "07:05".
     */
    private DecimalFormat timeFormat = new DecimalFormat(TIME_FORMAT);
    private String alarmAction;
    private Context mContext;
    private int hour;
    private int minute;

    /* Constructors */
    public TimePreference(Context context) {
        super(context);
        mContext = context;
    }

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimePreference, 0, 0);
        // Only this constructor reads the alarm action. The other constructors leave it null, so
        // setValue never schedules an alarm for them.
        alarmAction = ta.getString(R.styleable.TimePreference_alarmAction);
        ta.recycle();
        mContext = context;
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public TimePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    /**
     * Reads the default value of this preference as a string.
     * @param ta The current TypedArray to read from.
     * @param index The index of the property in the TypedArray.
     * @return The default value of this preference.
     */
    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        return ta.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        String time;

        if (restorePersistedValue) {
            time = getPersistedString(DEFAULT_VALUE);
        } else {
            // defaultValue must be a non-null "H:M" string. Null throws here, and a value without
            // ':' or with non-numeric parts fails when parsed below.
            time = defaultValue.toString();

            if(shouldPersist())
                persistString(time);
        }

        hour = hourFromTime(time);
        minute = minuteFromTime(time);
        setSummary(TrackerLab.localeTimeFormat(time, mContext));
    }

    public String getTime() {
        return String.valueOf(hour) + ":" +String.valueOf(minute) ;
    }

    public void setValue(int hour, int minute) {
        String time = timeToString(hour, minute);

        // The fields, the summary, the stored value and any alarm change only when the listener
        // accepts the new time.
        if(callChangeListener(time)) {
            this.hour = hour;
            this.minute = minute;
            setSummary(TrackerLab.localeTimeFormat(time, mContext));
            persistString(time);

            // Only these three actions reschedule. Any other action, or null, just stores the
            // time.
            if (MyApp.ALARM_ACTION_PILLS_BUY.equals(alarmAction) ||
                    MyApp.ALARM_ACTION_PERIOD.equals(alarmAction) ||
                    MyApp.ALARM_ACTION_OVULATION.equals(alarmAction)) {
                AlarmReceiver.scheduleAlarm(mContext, alarmAction, time);
            }
        }
    }

    /**
     * Converts hour and minute to time string.
     * @param hour hour value
     * @param minute minute value
     * @return String time corresponding to the given hour and minute
     */
    private String timeToString(int hour, int minute) {
        return timeFormat.format(hour) + ":" + timeFormat.format(minute);
    }

    private int hourFromTime(String time) {
        // "07:05" gives 7. Leading zeros are accepted by parseInt.
        return Integer.parseInt(time.split(":")[0]);
    }

    private int minuteFromTime(String time) {
        return Integer.parseInt(time.split(":")[1]);
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
