/*
 * Shows notes from a database Cursor as RecyclerView rows with a preview of the comment, its date
 * in the device's date format and a colored marker. setCursor swaps the cursor and refreshes all
 * rows. onBindViewHolder moves the cursor to the row position and reads the "date" and
 * "dairy_comment" columns. It stores both on the holder so a click can pass them to a static
 * listener.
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

import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;
import com.soldevio.calendar.model.TrackerLab;

public class NotesDataAdapter extends RecyclerView.Adapter<NotesDataAdapter.ViewHolder> {

    /**
     * Static, so the listener is shared by all instances of this adapter.
     */
    private static NotesDataAdapter.ClickListener clickListener;
    private final Context mContext;
    private Typeface fontLight;
    private Cursor mCursor;
    private int backgroundResourceId;

    public NotesDataAdapter(Context context, int backgroundResourceId) {
        mContext = context;
        this.backgroundResourceId = backgroundResourceId;
        fontLight = Typeface.createFromAsset(context.getApplicationContext().getAssets(), context.getString(R.string.custom_font_light));
    }

    /**
     * The old cursor is replaced but not closed here, so closing it stays with the code that
     * opened it.
     */
    public void setCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public NotesDataAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotesDataAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_notes, parent, false));
    }

    @Override
    public void onBindViewHolder(NotesDataAdapter.ViewHolder holder, int position) {
        if (mCursor != null) {
            // Column indexes are looked up by name on each bind; getColumnIndex returns -1 when a
            // column is missing.
            int dateColumn = mCursor.getColumnIndex("date");
            int commentColumn = mCursor.getColumnIndex("dairy_comment");

            // One cursor serves all rows, so it is repositioned before every read.
            mCursor.moveToPosition(position);

            holder.date = mCursor.getString(dateColumn);
            holder.comment = mCursor.getString(commentColumn);

            holder.viewColor.setBackgroundResource(backgroundResourceId);
            holder.textInfo.setText(TrackerLab.getPreviewNote(mContext, holder.comment));
            // The date is stored as text, converted by storeToDate and formatted with the user's
            // date settings.
            holder.textDate.setText(DateFormat.getDateFormat(mContext).format(TrackerLab.storeToDate(holder.date)));
        }
    }

    @Override
    public int getItemCount() {
        // No cursor means no rows, so onBindViewHolder is only reached with a cursor set.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    public void setOnItemClickListener(NotesDataAdapter.ClickListener listener) {
        clickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private String date, comment;
        private TextView textInfo, textDate;
        private View viewColor;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            textInfo = (TextView) itemView.findViewById(R.id.item_info);
            textInfo.setTypeface(fontLight);

            textDate = (TextView) itemView.findViewById(R.id.item_date);
            textDate.setTypeface(fontLight);

            viewColor = itemView.findViewById(R.id.view_color);
        }

        @Override
        public void onClick(View view) {
            // Passes the raw stored date string and the full comment, not the preview text shown
            // in the row.
            clickListener.onItemClick(date, comment);
        }
    }

    public interface ClickListener {
        void onItemClick(String date, String text);
    }
}
