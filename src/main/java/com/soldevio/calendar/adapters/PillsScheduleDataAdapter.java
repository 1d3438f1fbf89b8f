/*
 * Shows pill schedules from a database cursor as list rows, each with a bold title, a multi-line
 * summary and a color marker. setCursor swaps the data and redraws the list. onBindViewHolder
 * moves the cursor to the row and copies its columns into the holder. It then builds the summary
 * from notification times, start and end dates, taken count, planned doses minus deleted ones, and
 * missed notifications. The holder keeps the copied values, so a click hands the whole schedule to
 * the ClickListener without reading the cursor again.
 */
package com.soldevio.calendar.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.model.TrackerLab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class PillsScheduleDataAdapter extends RecyclerView.Adapter<PillsScheduleDataAdapter.ViewHolder> {

    /**
     * Null until setCursor is called; getItemCount and onBindViewHolder treat null as an empty
     * list.
     */
    private Cursor mCursor; // cursor with schedule
    private final Context mContext; // context
    private int backgroundResourceId; // drawable identifier for current theme
    private Typeface fontLight; // light font
    private Typeface fontBold; // bold font
    private int colorSecondary; // color id
    private int colorDisabled; // color id
    private ClickListener clickListener; // instance of interface ClickListener


    public PillsScheduleDataAdapter(Context context, int backgroundId) {
        super();
        mContext = context;
        backgroundResourceId = backgroundId;
        fontBold = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font_bold));
        fontLight = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font_light));
        colorSecondary = ContextCompat.getColor(mContext, R.color.color_text_secondary);
        colorDisabled = ContextCompat.getColor(mContext, R.color.color_text_disabled);
    }


    // set cursor
    public void setCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    // creation viewholder
    @Override
    public PillsScheduleDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.recyclerview_item_pills, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PillsScheduleDataAdapter.ViewHolder holder, int position) {
        // column indexes
        if (mCursor != null) {
            // Columns are looked up by name on every bind, so the query feeding this adapter must
            // supply each of these names.
            int idColumn = mCursor.getColumnIndex("_id");
            int activeColumn = mCursor.getColumnIndex("active");
            int countColumn = mCursor.getColumnIndex("count_days");
            int titleColumn = mCursor.getColumnIndex("title");
            int startDateColumn = mCursor.getColumnIndex("date");
            int timeIdsColumn = mCursor.getColumnIndex("schedule_time_ids");
            int timeListColumn = mCursor.getColumnIndex("schedule_time_list");
            int numberColumn = mCursor.getColumnIndex("number_days");
            int breaksColumn = mCursor.getColumnIndex("number_breaks");
            int cyclesColumn = mCursor.getColumnIndex("number_cycles");
            int commentColumn = mCursor.getColumnIndex("schedule_comment");
            int takenColumn = mCursor.getColumnIndex("schedule_taken");
            int missedColumn = mCursor.getColumnIndex("schedule_missed");
            int deletedColumn = mCursor.getColumnIndex("schedule_deleted");

            // searching by position
            mCursor.moveToPosition(position);
            holder.id = mCursor.getInt(idColumn);
            // Flags are stored as integers, and only the value 1 counts as true.
            holder.active = mCursor.getInt(activeColumn) == 1;
            holder.count = mCursor.getInt(countColumn) == 1;
            holder.title = mCursor.getString(titleColumn);
            holder.date = mCursor.getString(startDateColumn);
            holder.days = mCursor.getInt(numberColumn);
            holder.breaks = mCursor.getInt(breaksColumn);
            holder.cycles = mCursor.getInt(cyclesColumn);
            holder.comment = mCursor.getString(commentColumn);

            // set item name
            holder.textName.setText(holder.title);

            // get notification times
            holder.ids = new ArrayList<>();
            // Both lists are created fresh on each bind, so a recycled holder never carries times
            // from an earlier row; the click handler hands these same list objects to the
            // listener.
            holder.times = new ArrayList<>();
            String infoTime = "";
            // Both columns hold comma-separated values, and they run in parallel: the i-th id
            // belongs to the i-th time. If either is null, the row shows no times and times stays
            // empty, which also makes the dose count zero.
            String timeIds = mCursor.getString(timeIdsColumn);
            String timeList = mCursor.getString(timeListColumn);
            if (timeIds != null && timeList != null) {
                // Example: ids "3, 5" and times "08:00,20:00" give ids [3, 5], times ["08:00",
                // "20:00"], and an infoTime that joins the two times with ", " after
                // TrackerLab.localeTimeFormat has formatted each. The times list must have at
                // least as many entries as the ids list.
                ArrayList<String> itemsI = new ArrayList<>(Arrays.asList(timeIds.split(",")));
                ArrayList<String> itemsT = new ArrayList<>(Arrays.asList(timeList.split(",")));

                // for each
                for (int i = 0; i < itemsI.size(); i++) {
                    // Ids are trimmed before parsing, so spaces after commas are allowed, but a
                    // non-numeric entry throws NumberFormatException. Times are stored untrimmed.
                    holder.ids.add(Integer.parseInt(itemsI.get(i).trim()));
                    holder.times.add(itemsT.get(i));

                    // set comma
                    if (i > 0) {
                        infoTime += ", ";
                    }

                    // set time
                    infoTime += TrackerLab.localeTimeFormat(itemsT.get(i), mContext);
                }
            }


            // get number of taken pills
            int taken = mCursor.getInt(takenColumn);

            // get number of missed notifications
            int missed = mCursor.getInt(missedColumn);

            // get number of deleted notifications
            int deleted = mCursor.getInt(deletedColumn);

            // get count of pills
            String count = "";
            // Planned doses are one per notification time per day of every cycle. Example: 21
            // days, 3 cycles and 2 times give 126, and with 4 deleted the suffix ends in 122. If
            // any factor is zero, the suffix stays empty.
            int countPills = holder.days * holder.cycles * holder.times.size();
            if (countPills > 0) {
                count = mContext.getString(R.string.info_from) + Integer.toString(countPills - deleted);
            }

            // set start date
            java.text.DateFormat format = DateFormat.getDateFormat(mContext);
            // TrackerLab turns the stored date string into a Date, which is shown in the device's
            // short date format.
            String infoDate1 = format.format(TrackerLab.storeToDate(holder.date));

            // set end date
            String infoDate2 = "";
            // Without both a positive day count and a positive cycle count there is no finish
            // date, and the finish line is left out of the summary.
            if (holder.days > 0 && holder.cycles > 0) {
                Calendar cal2 = TrackerLab.dateToCalendar(TrackerLab.storeToDate(holder.date));
                // The last day is inclusive: breaks fall only between cycles, hence cycles - 1,
                // and the final - 1 counts the start day as day one. Example: 21 days, 7-day
                // breaks, 3 cycles give 63 + 14 - 1 = 76 days, added as calendar days so a clock
                // change in between does not move the end date.
                cal2.add(Calendar.DATE, holder.days * holder.cycles + (holder.cycles - 1) * holder.breaks - 1);
                String d = DateFormat.getDateFormat(mContext).format(cal2.getTime());
                infoDate2 = "\n" + mContext.getString(R.string.update_date_finish_name) + mContext.getString(R.string.double_dots) + " " + d;
            }

            // set cancel notifications
            String cancelInfo = "";
            // The cancelled-notifications line only appears when at least one notification was
            // missed.
            if (missed > 0) {
                cancelInfo = "\n" + mContext.getString(R.string.pills_notification_cancel) +
                        mContext.getString(R.string.double_dots) + " " + missed;
            }

            // set info
            holder.textInfo.setText(mContext.getString(R.string.update_time_notification_name) + mContext.getString(R.string.double_dots) + " " + infoTime +
                    "\n" + mContext.getString(R.string.update_date_start_name) + mContext.getString(R.string.double_dots) + " " + infoDate1 + infoDate2 +
                    "\n" + mContext.getString(R.string.info_taken_up) + mContext.getString(R.string.double_dots) + " " + Integer.toString(taken) + count + cancelInfo);

            // set item type
            if (holder.active) {
                // Both branches set the colors and the marker background, so a recycled holder
                // never keeps the look of the previous row.
                holder.textName.setTextColor(colorSecondary);
                holder.textInfo.setTextColor(colorSecondary);
                holder.viewColor.setBackgroundResource(backgroundResourceId);
            } else {
                holder.textName.setTextColor(colorDisabled);
                holder.textInfo.setTextColor(colorDisabled);
                holder.viewColor.setBackgroundResource(R.drawable.checkbox_empty);
            }
        }
    }

    // count rows of list
    @Override
    public int getItemCount() {
        if (mCursor == null) {
            return 0;
        } else {
            return mCursor.getCount();
        }
    }

    // set click event
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // holder inner class
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textName; // schedule name
        private TextView textInfo; // schedule info
        /**
         * Color marker: it gets backgroundResourceId for active schedules and the empty checkbox
         * drawable otherwise.
         */
        private View viewColor;
        private int id; // schedule identifier
        private boolean active; // schedule active
        private boolean count; // count remaining doses
        private String title; // schedule title
        private String date; // schedule start date
        private int days; // number of days
        private int breaks;  // number of breaks
        private int cycles;  // number of cycles
        private String comment; // comment

        /**
         * Filled on each bind from the parallel id and time columns.
         */
        ArrayList<Integer> ids; // list of ids of notification times
        ArrayList<String> times; // list of notification times

        // holder constructor
        public ViewHolder(View v) {
            super(v);

            v.setOnClickListener(this);

            textName = v.findViewById(R.id.item_name);
            textName.setTypeface(fontBold);

            textInfo = v.findViewById(R.id.item_info);
            textInfo.setTypeface(fontLight);

            viewColor = v.findViewById(R.id.view_color);
        }

        // click event handler
        @Override
        public void onClick(View v) {
            // Passes the values copied at bind time, so the listener gets the whole schedule
            // without touching the cursor; the position comes from getAdapterPosition.
            clickListener.onItemClick(getAdapterPosition(), v, id, active, count, title,
                    date, ids, times, days, breaks, cycles, comment);
        }
    }

    // listener interface
    public interface ClickListener {
        /**
         * The arguments mirror the holder fields; ids and times are the holder's own lists.
         */
        void onItemClick(int position, View v, int id, boolean active, boolean count,
                         String title, String date, ArrayList<Integer> ids, ArrayList<String> times,
                         int days, int breaks, int cycles, String comment);
    }
}
