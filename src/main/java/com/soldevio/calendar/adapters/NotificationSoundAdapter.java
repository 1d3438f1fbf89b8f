/*
 * Feeds a RecyclerView with a single-choice list of notification sound names, each row showing a
 * label and a checkbox that cannot be clicked. Rows are identified by their list position, and the
 * checkbox is ticked on the row whose position equals currentId. A row click goes to the static
 * ClickListener and raises isSelected. When the caller then passes the chosen position to
 * updateCurrentId, every row is rebound and the newly ticked row plays the bounce animation once.
 */
package com.soldevio.calendar.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.helper.BounceInterpolator;

import java.util.ArrayList;

public class NotificationSoundAdapter extends RecyclerView.Adapter<NotificationSoundAdapter.ViewHolder> {

    /**
     * Only its size is read, as the row count; names must hold at least as many entries, or
     * binding throws IndexOutOfBoundsException.
     */
    private ArrayList<Integer> ids; // sound list
    private ArrayList<String> names; // sound name list
    /**
     * A row position, not a value taken from ids; onBindViewHolder compares it against each bound
     * position.
     */
    private int currentId; // current sound id
    private final Context mContext; // context
    private boolean isSelected; // selection made by click, animation pending
    private Typeface fontLight; // light font
    /**
     * Static, so every instance of this adapter shares one listener and the last one set wins.
     */
    private static ClickListener clickListener; // instance of interface ClickListener
    /**
     * One animation object serves all rows; it is only started on the bound row that matches
     * currentId.
     */
    private Animation animation; // bounce animation effect
    private BounceInterpolator interpolator; // bounce effect coefficients


    public NotificationSoundAdapter(Context context, ArrayList<Integer> soundIds, ArrayList<String> soundNames, int selectedId) {
        super();
        mContext = context;
        ids = soundIds;
        names = soundNames;
        currentId = selectedId;
        isSelected = false;
        fontLight = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font_light));
        interpolator = new BounceInterpolator(0.2, 20);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        animation.setInterpolator(interpolator);
    }


    // creation viewholder
    @Override
    public NotificationSoundAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.recyclerview_item_sound, parent, false);
        return new ViewHolder(view);
    }

    // set views data
    @Override
    public void onBindViewHolder(NotificationSoundAdapter.ViewHolder holder, int position) {
        // set sound identifier
        holder.id = position;
        // set sound name
        holder.name = names.get(position);
        holder.checkName.setText(holder.name);
        // set selected sound
        holder.checkButton.setChecked(currentId == position);

        // checkbox animation
        if(position == currentId && isSelected){
            // Runs on the first bind of the current row after a click; clearing the flag at once
            // keeps later binds of that row, such as during scrolling, from bouncing again.
            holder.checkButton.startAnimation(animation);
            isSelected = false;
        }
    }

    // count rows of list
    @Override
    public int getItemCount() {
        return ids.size();
    }

    // set current selected id
    public void updateCurrentId(int selectedId) {
        currentId = selectedId;
        // Rebinds all rows, so the old row unticks and the new one ticks and gets the pending
        // animation.
        notifyDataSetChanged();
    }

    // set click event
    public void setOnItemClickListener(ClickListener clickListener) {
        NotificationSoundAdapter.clickListener = clickListener;
    }

    // holder inner class
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView checkName; // sound name
        private CheckBox checkButton; // checkbox
        private int id; // sound identifier
        private String name; // sound name

        // holder constructor
        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            checkButton = v.findViewById(R.id.checkSound);
            // The checkbox ignores touches, so taps reach the row's listener and the ticked state
            // comes only from currentId.
            checkButton.setClickable(false);
            checkName = v.findViewById(R.id.textSound);
            checkName.setTypeface(fontLight);
        }

        // click event handler
        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v, id);
            // If the listener calls updateCurrentId, setting the flag after that call still works,
            // because notifyDataSetChanged only schedules the rebind for a later layout pass,
            // which then sees the flag.
            isSelected = true;
        }
    }

    // listener interface
    public interface ClickListener {
        void onItemClick(int position, View v, int id);
    }
}
