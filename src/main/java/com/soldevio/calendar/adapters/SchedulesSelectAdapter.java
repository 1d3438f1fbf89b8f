/*
 * Lists schedules from a cursor as rows with a bold title, the start date in the short date
 * format, and a checkbox that is ticked when the schedule's id is in the list given to the
 * constructor. The adapter keeps that list by reference and only reads it, so the ticks drawn on
 * later binds follow whatever is done to it elsewhere. A row click flips the checkbox on screen at
 * once and plays a bounce. It then reports the position and the schedule id to the ClickListener.
 */
package com.soldevio.calendar.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.helper.BounceInterpolator;
import com.soldevio.calendar.model.TrackerLab;

import java.util.ArrayList;

public class SchedulesSelectAdapter extends RecyclerView.Adapter<SchedulesSelectAdapter.ViewHolder> {

    private Cursor mCursor; // cursor with schedule
    private Context mContext; // context
    /**
     * Read with contains on each bind; the adapter never adds or removes entries itself.
     */
    private ArrayList<Integer> ids; // selected rows (schedule id)
    private int buttonResourceId; // drawable identifier for current theme
    private Typeface fontLight; // light font
    private Typeface fontBold; // bold font
    private ClickListener clickListener; // instance of interface ClickListener
    private BounceInterpolator interpolator; // bounce effect coefficients


    public SchedulesSelectAdapter(Context context, ArrayList<Integer> selectedIds, int buttonId) {
        mContext = context;
        ids = selectedIds;
        buttonResourceId = buttonId;
        fontLight = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font_light));
        fontBold = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font_bold));
        interpolator = new BounceInterpolator(0.2, 20);
    }


    // set cursor
    public void setCursor(Cursor c) {
        // Replaces the data and rebinds every row; null empties the list.
        mCursor = c;
        notifyDataSetChanged();
    }

    // creation viewholder
    @Override
    public SchedulesSelectAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.recyclerview_select_schedule, parent, false);
        return new ViewHolder(view);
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

    // set views data
    @Override
    public void onBindViewHolder(SchedulesSelectAdapter.ViewHolder holder, int position) {
        // column indexes
        if (mCursor != null) {
            int idColumn = mCursor.getColumnIndex("_id");
            int titleColumn = mCursor.getColumnIndex("title");
            int startDateColumn = mCursor.getColumnIndex("date");

            // The cursor is moved to the row before reading, and the id is kept in the holder for
            // the click callback.
            mCursor.moveToPosition(position);
            holder.id = mCursor.getInt(idColumn);
            holder.itemName.setText(mCursor.getString(titleColumn));

            // set date
            java.text.DateFormat format = DateFormat.getDateFormat(mContext);
            String strDate = format.format(TrackerLab.storeToDate(mCursor.getString(startDateColumn)));
            holder.itemType.setText(strDate);

            // The theme drawable and the checked state are set on each bind, so a recycled holder
            // shows this row's selection.
            holder.checkBox.setButtonDrawable(buttonResourceId);
            holder.checkBox.setChecked(ids.contains(holder.id));
        }
    }

    // set click event
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // holder inner class
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout selectLayout; // item layout
        private CheckBox checkBox; // item selection flag
        private TextView itemName; // schedule name
        private TextView itemType; // schedule date
        private int id; // schedule identifier
        private Animation animationCheckBox; // animation effect on selection


        // holder constructor
        public ViewHolder(View v) {
            super(v);

            v.setOnClickListener(this);

            selectLayout = v.findViewById(R.id.selectLayout);

            checkBox = v.findViewById(R.id.checkBox);
            // disable click event
            checkBox.setClickable(false);

            itemName = v.findViewById(R.id.itemName);
            itemName.setTypeface(fontBold);

            itemType = v.findViewById(R.id.itemType);
            itemType.setTypeface(fontLight);

            // set bounce animation
            animationCheckBox = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
            // Each holder loads its own copy of the bounce animation, and all copies use the
            // adapter's single interpolator.
            animationCheckBox.setInterpolator(interpolator);
        }

        // click event handler
        @Override
        public void onClick(View v) {
            // Toggles the box at once, so the tap shows without waiting for a rebind. The next
            // bind resets it from ids, so the two stay in step only if the listener updates that
            // list.
            checkBox.setChecked(!checkBox.isChecked());
            checkBox.startAnimation(animationCheckBox);

            clickListener.onItemClick(getAdapterPosition(), v, id);
        }
    }

    // listener interface
    public interface ClickListener {
        void onItemClick(int position, View v, int id);
    }
}
