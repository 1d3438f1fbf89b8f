/*
 * Shows a chart popup with a date and a value for the highlighted entry, centered above the point.
 * setXValuesArray must fill both label lists first, since refreshContent indexes them by the
 * entry's x and the highlighted dataset; an index beyond a list throws.
 */
package com.soldevio.calendar.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.soldevio.calendar.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class CustomMarkerView extends MarkerView {

    private TextView txtValue, txtDate;
    /**
     * Outer list per dataset, inner list per x position.
     */
    private List<ArrayList<String>> xValuesArray;
    private ArrayList<String> xDatesArray;

    public CustomMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        // One light asset font, named by a string resource, serves both labels.
        Typeface font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), context.getString(R.string.custom_font_light));
        txtValue = (TextView) findViewById(R.id.txtValue);
        txtValue.setTypeface(font);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtDate.setTypeface(font);
        xValuesArray = new ArrayList<>();
        xDatesArray = new ArrayList<>();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float xpos, float ypos) {
        //Center the marker horizontally above the point
        return new MPPointF(-(getWidth()/2), -getHeight());
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        //The entry's x value is used as the index into the label lists
        txtDate.setText("" + xDatesArray.get((int) Math.abs(e.getX())));
        // E.g. dataset 1 at x = -3 shows xValuesArray.get(1).get(3).
        txtValue.setText("" + xValuesArray.get(highlight.getDataSetIndex()).get((int) Math.abs(e.getX())));
        super.refreshContent(e, highlight);
    }

    public void setXValuesArray(ArrayList<String> xDatesArray, List<ArrayList<String>> xValuesArray) {
        this.xDatesArray = xDatesArray;
        // The dates list is kept by reference, but value lists are inserted into the existing
        // list, so a second call puts its lists ahead of earlier ones.
        for (int i = 0; i < xValuesArray.size(); i++)
            this.xValuesArray.add(i, xValuesArray.get(i));
    }

}
