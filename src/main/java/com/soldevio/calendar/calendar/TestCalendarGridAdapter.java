/*
 * Shows a read-only grid of dates: each cell uses the calendar_day layout with its radio disabled,
 * shows the day number in the light font, and is checked only at currentDayPosition. In month
 * mode, dates whose formatted month differs from currentMonthString are shown in the disabled
 * color. It takes no click listener and draws no per-day markers or backgrounds.
 */
package com.soldevio.calendar.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.model.TrackerLab;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TestCalendarGridAdapter extends RecyclerView.Adapter<TestCalendarGridAdapter.ViewHolder> {
    private int mode;
    private Context context;
    private ArrayList<Date> days;

    private String currentMonthString;
    /**
     * Index into days of the single cell shown as checked.
     */
    private int currentDayPosition;
    private Typeface fontLight;
    private SimpleDateFormat currentMonthFormat;

    public TestCalendarGridAdapter(Context context,
                                   int mode, ArrayList<Date> days,
                                   String currentMonthString, int currentDayPosition) {
        this.context = context;
        this.mode = mode;
        this.days = days;
        this.currentMonthString = currentMonthString;
        this.currentDayPosition = currentDayPosition;

        // Loaded once per adapter from the asset path named by the string resource, and applied to
        // every cell.
        this.fontLight = Typeface.createFromAsset(context.getApplicationContext().getAssets(), context.getString(R.string.custom_font_light));
        this.currentMonthFormat = new SimpleDateFormat(TrackerLab.MONTH_TO_INT_FORMAT);
    }

    @Override
    public TestCalendarGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TestCalendarGridAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.calendar_day, parent, false));
    }

    @Override
    public void onBindViewHolder(final TestCalendarGridAdapter.ViewHolder viewHolder, final int i) {
        // Position i indexes days directly, so the list order is the grid order.
        Date date = days.get(i);

        viewHolder.radioDay.setText(TrackerLab.dateToString(date, TrackerLab.D_FORMAT));
        viewHolder.radioDay.setTypeface(fontLight);
        // Disabling the radio keeps taps from toggling it, and no click listener is attached.
        viewHolder.radioDay.setEnabled(false);

        // Sets both true and false because these holders stay recyclable, so a reused cell must
        // drop a check left over from an earlier position.
        viewHolder.radioDay.setChecked(currentDayPosition == i);

        // Only in mode 1 are days outside currentMonthString shown in the disabled text color.
        // Days inside it get the layout color back, since a recycled holder may carry the
        // disabled one. Other modes keep the layout color.
        if (mode == TrackerLab.MODE_MONTH) {
            if(!currentMonthFormat.format(date).equals(currentMonthString)){
                viewHolder.radioDay.setTextColor(ContextCompat.getColor(context, R.color.color_text_disabled));
            } else {
                viewHolder.radioDay.setTextColor(ContextCompat.getColor(context, R.color.color_text_primary));
            }
        }
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radioDay;

        public ViewHolder(View itemView) {
            super(itemView);
            radioDay = itemView.findViewById(R.id.radio_day_item);
        }
    }
}
