// Stand-in for the chart library's marker interface (the library is not served here): what the
// chart draws at the highlighted entry.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {

    /** Called with the highlighted entry before each draw. */
    void refreshContent(Entry e, Highlight highlight);

    /** Where the marker's top left corner goes, relative to the entry's point. */
    MPPointF getOffsetForDrawingAtPoint(float posX, float posY);

    void draw(Canvas canvas, float posX, float posY);
}
