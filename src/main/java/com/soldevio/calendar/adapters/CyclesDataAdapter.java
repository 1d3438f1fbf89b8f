/*
 * Lists cycles as rows with a date range, a day summary and a horizontal bar. The bar is split
 * into elapsed days, remaining days and blank space. The three parts are LinearLayout weights
 * scaled against maxLength, so all rows share one scale and a cycle of maxLength days fills its
 * row. Each ViewHolder copies its cycle's values at bind time, and taps pass them to a static
 * listener shared by all instances.
 */
package com.soldevio.calendar.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.model.Cycle;
import com.soldevio.calendar.model.TrackerLab;

import java.util.ArrayList;
import java.util.Date;

public class CyclesDataAdapter extends RecyclerView.Adapter<CyclesDataAdapter.ViewHolder> {

    private final Context mContext;
    private Typeface fontLight;
    private Typeface fontBold;
    /**
     * Static, so the latest setOnItemClickListener call on any instance wins; it must be set
     * before a row is tapped.
     */
    private static ClickListener clickListener;

    private ArrayList<Cycle> cycleList;
    /**
     * Day total that a full-width bar stands for; each row's blank part takes up the difference.
     */
    private int maxLength;

    public CyclesDataAdapter(Context mContext, ArrayList<Cycle> cycleList, int maxLength) {
        super();
        this.mContext = mContext;
        this.cycleList = cycleList;
        this.maxLength = maxLength;

        this.fontBold = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font_bold));
        this.fontLight = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font_light));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new ViewHolder(inflater.inflate(R.layout.recyclerview_item_cycle, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.dateFrom = cycleList.get(position).getDateFrom();
        holder.dateTo = cycleList.get(position).getDateTo();
        holder.daysGone = cycleList.get(position).getDaysGone();
        holder.daysLeft = cycleList.get(position).getDaysLeft();
        holder.isActive = cycleList.get(position).getIsActive();

        // Active cycles join the two dates with the tilda string padded by spaces, others with the
        // long_minus string. Both dates use the device's date format.
        holder.itemInfo.setText(DateFormat.getDateFormat(mContext).format(holder.dateFrom)
                .concat(holder.isActive ? (" " + mContext.getString(R.string.tilda) + " ") : mContext.getString(R.string.long_minus))
                .concat(DateFormat.getDateFormat(mContext).format(holder.dateTo)));


        // With zero days left, only the elapsed count is shown, through multiFormat with four word
        // forms, and the remaining-days part of the bar is hidden.
        if (holder.daysLeft == 0) {
            holder.itemName.setText(TrackerLab.multiFormat(holder.daysGone, mContext.getString(R.string.info_day),
                    mContext.getString(R.string.info_days),
                    mContext.getString(R.string.info_days_ex_1),
                    mContext.getString(R.string.info_days_ex_2)));
            holder.itemLeft.setVisibility(View.GONE);
        } else {
            // Otherwise the text is the ordinal of daysGone, then the day and from strings, then
            // the total length, with the tilda string before the total when the cycle is active.
            // Example: daysGone 12 and daysLeft 16 give the ordinal of 12 followed by 28.
            holder.itemName.setText(TrackerLab.ordinalFormat(holder.daysGone, mContext.getString(R.string.info_end_first),
                    mContext.getString(R.string.info_end_second),
                    mContext.getString(R.string.info_end_third),
                    mContext.getString(R.string.info_end_th))
                    + " " + mContext.getString(R.string.info_day) + mContext.getString(R.string.info_from)
                    + (holder.isActive ? (mContext.getString(R.string.tilda) + " ") : "") + Integer.toString(holder.daysGone + holder.daysLeft));
            ((LinearLayout.LayoutParams) holder.itemLeft.getLayoutParams()).weight = (float) holder.daysLeft;
            holder.itemLeft.setVisibility(View.VISIBLE);
        }

        // Example: maxLength 35 with 12 days gone and 16 left leaves weight 7 for the blank part,
        // so the bar splits 12:16:7. When the total equals maxLength, the blank part is hidden.
        if ((holder.daysGone + holder.daysLeft) == maxLength) {
            holder.itemSpace.setVisibility(View.GONE);
        } else {
            ((LinearLayout.LayoutParams) holder.itemSpace.getLayoutParams()).weight = (float) (maxLength - holder.daysGone - holder.daysLeft);
            holder.itemSpace.setVisibility(View.VISIBLE);
        }

        ((LinearLayout.LayoutParams) holder.itemGone.getLayoutParams()).weight = (float) holder.daysGone;
    }

    @Override
    public int getItemCount() {
        return cycleList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Date dateFrom;
        private Date dateTo;
        private int daysGone;
        private int daysLeft;
        private boolean isActive;

        private TextView itemName;
        private TextView itemInfo;
        private FrameLayout itemGone;
        private FrameLayout itemLeft;
        private FrameLayout itemSpace;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder is its own row listener, so a click reports the values from the latest
            // bind.
            itemView.setOnClickListener(this);

            itemName = (TextView) itemView.findViewById(R.id.itemName);
            itemName.setTypeface(fontLight);
            itemInfo = (TextView) itemView.findViewById(R.id.itemInfo);
            itemInfo.setTypeface(fontLight);
            itemGone = (FrameLayout) itemView.findViewById(R.id.itemGone);
            itemLeft = (FrameLayout) itemView.findViewById(R.id.itemLeft);
            itemSpace = (FrameLayout) itemView.findViewById(R.id.itemSpace);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v, dateFrom, dateTo, daysGone, daysLeft, isActive);
        }
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(ClickListener clickListener) {
        CyclesDataAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v, Date dateFrom, Date dateTo, int daysGone, int daysLeft, boolean isActive);
    }
}
