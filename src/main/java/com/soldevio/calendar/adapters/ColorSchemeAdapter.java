/*
 * Shows colour schemes as rows with a name and a colour swatch, where row i reads the i-th entry
 * of four parallel lists. Each ViewHolder keeps the id, number and name from its last bind. A tap
 * reports those values to the click listener, which is held statically and shared by all
 * instances.
 */
package com.soldevio.calendar.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldevio.calendar.R;

import java.util.ArrayList;

public class ColorSchemeAdapter extends RecyclerView.Adapter<ColorSchemeAdapter.ViewHolder> {

    /**
     * Static, so setting it on any ColorSchemeAdapter replaces it for all of them; it must be set
     * before a row is tapped.
     */
    private static ClickListener clickListener;

    private final Context mContext;
    private Typeface fontBold;
    private Typeface fontLight;

    /**
     * ids sets the row count, so numbers, names and colors must each hold at least as many
     * entries.
     */
    private ArrayList<Integer> ids;
    private ArrayList<Integer> numbers;
    private ArrayList<String> names;
    /**
     * Resource ids applied to the swatch with setBackgroundResource.
     */
    private ArrayList<Integer> colors;

    public ColorSchemeAdapter(Context mContext, ArrayList<Integer> ids, ArrayList<Integer> numbers,
                              ArrayList<String> names, ArrayList<Integer> colors) {
        super();
        this.mContext = mContext;
        this.ids = ids;
        this.numbers = numbers;
        this.names = names;
        this.colors = colors;

        this.fontBold = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font_bold));
        this.fontLight = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), mContext.getString(R.string.custom_font_light));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        return new ViewHolder(inflater.inflate(R.layout.recyclerview_item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.id = ids.get(position);
        holder.number = numbers.get(position);
        holder.name = names.get(position);

        holder.textName.setText(holder.name);
        // The number is kept for click reports but is not shown in this list.
        holder.textNumber.setVisibility(View.GONE);
        holder.viewColor.setBackgroundResource(colors.get(position));
    }

    @Override
    public int getItemCount() {
        return ids.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private int id;
        private int number;
        private String name;

        private TextView textName;
        private TextView textNumber;
        private View viewColor;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder is its own row listener, so a click reports the values saved by the
            // latest bind, which follow view recycling.
            itemView.setOnClickListener(this);

            textName = itemView.findViewById(R.id.item_name);
            textName.setTypeface(fontBold);
            textNumber = itemView.findViewById(R.id.item_number);
            textNumber.setTypeface(fontLight);

            viewColor = itemView.findViewById(R.id.view_color);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION if the row is being removed when
            // it is tapped.
            clickListener.onItemClick(getAdapterPosition(), v, id, number, name);
        }
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(ClickListener clickListener) {
        ColorSchemeAdapter.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v, int id, int number, String name);
    }
}
