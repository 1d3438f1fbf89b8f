/*
 * Shows one day's to-do items as RecyclerView rows, each with a title line (time, name and an
 * optional cycle-day counter) and a check box. onBindViewHolder fills a row from the item list and
 * attaches a check handler. On a date later than startDate the handler restores the box and
 * signals futureListener. Otherwise, after 200 ms, it either turns a missed item into taken and
 * keeps the row, or removes the row and inverts the item's done state. The item list is shared
 * with the caller and edited in place, and results leave through the four listener interfaces.
 */
package com.soldevio.calendar.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.helper.BounceInterpolator;
import com.soldevio.calendar.model.TodoItem;
import com.soldevio.calendar.model.TrackerLab;

import java.util.ArrayList;
import java.util.Date;

public class DailyTodoAdapter extends RecyclerView.Adapter<DailyTodoAdapter.ViewHolder> {

    /**
     * Both must be set before a row is clicked or a future check fires.
     */
    private DailyTodoAdapter.ClickListener clickListener;
    private DailyTodoAdapter.FutureListener futureListener;
    /**
     * Read inside the delayed check runnable, so this listener and missedToTakenListener must be
     * set before any box is ticked on the current date.
     */
    private DailyTodoAdapter.ChangeListener changeListener;
    private DailyTodoAdapter.MissedToTakenListener missedToTakenListener;
    private final Context mContext;
    private Typeface fontLight;
    private int mode;
    private ArrayList<TodoItem> todoItemList;
    private int colorEnabled, colorDisabled;
    private Date currentDate, startDate;
    /**
     * One interpolator instance is shared by the bounce animations of every row.
     */
    private BounceInterpolator interpolator;


    /**
     * items is kept by reference, not copied, so rows removed on check also disappear from the
     * caller's list.
     */
    public DailyTodoAdapter(Context context, Date currentDate, Date startDate, ArrayList<TodoItem> items, int mode) {
        mContext = context;
        this.mode = mode;
        this.currentDate = currentDate;
        this.startDate = startDate;
        this.todoItemList = items;
        colorEnabled = ContextCompat.getColor(mContext, R.color.color_text_secondary);
        colorDisabled = ContextCompat.getColor(mContext, R.color.color_text_disabled);
        fontLight = Typeface.createFromAsset(context.getApplicationContext().getAssets(), context.getString(R.string.custom_font_light));
        interpolator = new BounceInterpolator(0.20, 20);
    }

    @NonNull
    @Override
    public DailyTodoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DailyTodoAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_todo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DailyTodoAdapter.ViewHolder holder, int position) {
        holder.todoItem = todoItemList.get(position);

        String counterText = "";

        if (holder.todoItem.getIsCount()) {
            // numberOfDay is the day offset from the item's stored start date to the shown date,
            // and is the base for the counter label.
            int numberOfDay = TrackerLab.getDaysBetweenTwoDates(TrackerLab.storeToDate(holder.todoItem.getStartDate()), currentDate);

            // The counter wraps when the item has days or breaks. With 21 days and 7 breaks,
            // numberOfDay 30 gives 30 % 28 + 1 = day 3. When days plus breaks is 0 the count runs
            // on, so numberOfDay 30 gives day 31.
            if ((holder.todoItem.getDays() + holder.todoItem.getBreaks()) > 0) {
                counterText = mContext.getString(R.string.info_hello_space) + mContext.getString(R.string.info_day) + " " + ((numberOfDay % (holder.todoItem.getDays() + holder.todoItem.getBreaks())) + 1);
            } else {
                counterText = mContext.getString(R.string.info_hello_space) + mContext.getString(R.string.info_day) + " " + (numberOfDay + 1);
            }
        }

        holder.textTitle.setText(TrackerLab.localeTimeFormat(holder.todoItem.getTime(), mContext) + "  " + holder.todoItem.getTitle() + counterText);

        // Strike-through marks a missed item. The flag is set or cleared with bit operations so
        // other paint flags stay, and both branches exist because a recycled row may still carry
        // the previous item's strike.
        if (holder.todoItem.getIsMissed()) {
            holder.textTitle.setPaintFlags(holder.textTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.textTitle.setPaintFlags(holder.textTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        // A recycled holder may have been disabled while its earlier check was pending, so it is
        // enabled again here.
        holder.checkTodoDone.setEnabled(true);
        // Keeps the CheckBox from saving and restoring its own checked state, so the model value
        // set below is what shows.
        holder.checkTodoDone.setSaveEnabled(false);

        // Detaching the old handler first stops setChecked from firing the listener bound for the
        // item this recycled holder showed before.
        holder.checkTodoDone.setOnCheckedChangeListener(null);
        holder.checkTodoDone.setChecked(holder.todoItem.getIsTaken());

        // A new Animation is loaded on each bind, so rows do not share one running animation.
        final Animation animationTodoStart = AnimationUtils.loadAnimation(mContext, R.anim.bounce);
        animationTodoStart.setInterpolator(interpolator);

        holder.checkTodoDone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                holder.checkTodoDone.startAnimation(animationTodoStart);

                // For a later date the box is put back to the model value and nothing is saved. The
                // handler is detached meanwhile, so this reset does not call back into it.
                if (currentDate.after(startDate)) {
                    buttonView.setOnCheckedChangeListener(null);
                    holder.checkTodoDone.setChecked(holder.todoItem.getIsTaken());
                    buttonView.setOnCheckedChangeListener(this);
                    buttonView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            futureListener.onItemFuture();
                        }
                    }, 200);
                } else {

                    // Disabled during the 200 ms wait so a second tap cannot queue another change
                    // for the same item.
                    holder.checkTodoDone.setEnabled(false);
                    final TodoItem checkedItem = holder.todoItem;

                    // The no-argument Handler posts to the looper of the thread running this
                    // callback, which is the UI thread here.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TodoItem todo = null;
                            // The checked item is looked up where it stands now: earlier rows may
                            // have been removed meanwhile, and it is gone if the index is -1.
                            int pos = todoItemList.indexOf(checkedItem);
                            if (pos >= 0) {
                                todo = todoItemList.get(pos);
                            }

                            if (todo != null) {

                                // A missed item is not removed: it becomes taken, and its
                                // strike-through is cleared and its box re-enabled in place.
                                if (todo.getIsMissed()) {
                                    todo.missedToTaken();
                                    missedToTakenListener.onItemMissedToTaken(currentDate, todo);
                                    holder.textTitle.setPaintFlags(holder.textTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                                    holder.checkTodoDone.setEnabled(true);
                                } else {
                                    // Otherwise the row leaves the list and the range change makes
                                    // later rows rebind. With 5 rows and pos 1, getItemCount is
                                    // then 4, so rows 1 to 3 are refreshed. The box stays
                                    // disabled, since the holder is enabled again only at its next
                                    // bind.
                                    todoItemList.remove(pos);
                                    DailyTodoAdapter.this.notifyItemRemoved(pos);
                                    DailyTodoAdapter.this.notifyItemRangeChanged(pos, DailyTodoAdapter.this.getItemCount() - pos);
                                    todo.invertIsDone();
                                    changeListener.onItemChange(currentDate, todo);
                                }
                            }
                        }
                    }, 200);
                }
            }
        });
    }

    public void setOnItemChangeListener(DailyTodoAdapter.ChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnItemMissedToTakenListener(DailyTodoAdapter.MissedToTakenListener listener) {
        this.missedToTakenListener = listener;
    }

    public void setOnItemClickListener(DailyTodoAdapter.ClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemFutureListener(DailyTodoAdapter.FutureListener listener) {
        futureListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return todoItemList == null ? 0 : todoItemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textTitle;
        private CheckBox checkTodoDone;
        /**
         * Set on each bind and read by onClick and by the check handler.
         */
        private TodoItem todoItem;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            textTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            textTitle.setTypeface(fontLight);

            checkTodoDone = (CheckBox) itemView.findViewById(R.id.checkTodoDone);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout change is
            // pending. The checked flag is the box as shown, not read from the model.
            clickListener.onItemClick(getAdapterPosition(), view, currentDate, todoItem, checkTodoDone.isChecked());
        }
    }

    /**
     * Receives the row position, the clicked view, the shown date, the bound item and whether its
     * box is checked.
     */
    public interface ClickListener {
        void onItemClick(int position, View view, Date date, TodoItem todoItem, boolean checked);
    }

    public interface ChangeListener {
        /**
         * Called after a checked item on the current date has been removed from the list and its
         * done state inverted.
         */
        void onItemChange(Date date, TodoItem todoItem);
    }

    public interface MissedToTakenListener {
        /**
         * Called after a missed item has been switched to taken; the item stays in the list.
         */
        void onItemMissedToTaken(Date date, TodoItem todoItem);
    }

    public interface FutureListener {
        /**
         * Called 200 ms after a box is tapped on a date later than startDate, once the box has
         * been reset.
         */
        void onItemFuture();
    }
}
