// Stand-in for the chart library's line data set interface (the library is not served here):
// what LineChart reads to draw a set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getEntries();

    int getColor();

    /** In dp. */
    float getLineWidth();

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    /** In dp. */
    float getCircleRadius();

    boolean isDrawCircleHoleEnabled();

    int getCircleHoleColor();

    /** In dp. */
    float getCircleHoleRadius();

    boolean isHighlightEnabled();

    boolean isDrawHighlightIndicatorsEnabled();
}
