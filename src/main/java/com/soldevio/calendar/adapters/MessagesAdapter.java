/*
 * Lists messages as RecyclerView rows with a bold title and light body text. A row uses the
 * secondary text color while the message is new and the disabled color once it is not. Each bind
 * copies the message's id into the holder, and a row click passes position, view and that id to
 * one listener held in a static field.
 */
package com.soldevio.calendar.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.helper.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    /**
     * Static, so one listener serves every MessagesAdapter instance and the last one set is used.
     */
    private static MessagesAdapter.ClickListener clickListener;
    private Typeface fontLight, fontText, fontBold;
    private Context mContext;
    private ArrayList<Message> messages;
    private Date year;
    private int colorSecondary, colorDisabled;

    /**
     * Typefaces are created from assets and text colors resolved once per adapter rather than per
     * row.
     */
    public MessagesAdapter(Context context, ArrayList<Message> items) {
        mContext = context;

        this.messages = items;
        fontLight = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font_light));
        fontText = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font));
        fontBold = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font_bold));

        Calendar calendarYear = Calendar.getInstance();
        calendarYear.set(Calendar.MONTH, Calendar.DECEMBER);
        calendarYear.set(Calendar.DAY_OF_MONTH, 31);
        calendarYear.add(Calendar.YEAR, -1);
        calendarYear.set(Calendar.HOUR_OF_DAY, 0);
        calendarYear.set(Calendar.MINUTE, 0);
        calendarYear.set(Calendar.SECOND, 0);
        calendarYear.set(Calendar.MILLISECOND, 0);
        year = calendarYear.getTime();

        colorSecondary = ContextCompat.getColor(mContext, R.color.color_text_secondary);
        colorDisabled = ContextCompat.getColor(mContext, R.color.color_text_disabled);
    }

    /**
     * Swaps the list reference only; RecyclerView redraws rows from it only after a notify call.
     */
    public void setMessages(ArrayList<Message> items) {
        this.messages = items;
    }

    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessagesAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(MessagesAdapter.ViewHolder holder, int position) {
        holder.itemTitle.setText(messages.get(position).getTitle());
        holder.itemMessage.setText(messages.get(position).getMessage());
        // isNew and id are kept on the holder because onClick needs the id and the color choice
        // below depends on isNew.
        holder.isNew = messages.get(position).getIsNew();
        holder.id = messages.get(position).getId();

        // Both branches set both views, since a recycled holder would otherwise keep the colors of
        // the message it showed before.
        if (holder.isNew) {
            holder.itemTitle.setTextColor(colorSecondary);
            holder.itemMessage.setTextColor(colorSecondary);
        } else {
            holder.itemTitle.setTextColor(colorDisabled);
            holder.itemMessage.setTextColor(colorDisabled);
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, as its size is read directly.
        return messages.size();
    }

    public void setOnItemClickListener(MessagesAdapter.ClickListener listener) {
        clickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView itemTitle;
        private TextView itemMessage;
        private boolean isNew;
        private int id;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
            itemTitle.setTypeface(fontBold);

            itemMessage = (TextView) itemView.findViewById(R.id.itemMessage);
            itemMessage.setTypeface(fontLight);
        }

        @Override
        public void onClick(View view) {
            // Sends the id saved at bind time; getAdapterPosition may be -1 while a layout change
            // is pending.
            clickListener.onItemClick(getAdapterPosition(), view, id);
        }
    }

    public interface ClickListener {
        void onItemClick(int position, View view, int messageId);
    }
}
