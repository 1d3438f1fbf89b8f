// Stand-in for the chart library's line chart (the library is not served here): a small working
// chart that draws each data set as a polyline scaled to the view, highlights the entry nearest to
// a touch and draws the marker there.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density;

    private LineData data;
    private String noDataText = "No chart data available.";
    private Description description = new Description();
    private boolean scaleEnabled = true;
    private boolean drawGridBackground;
    private IMarker marker;
    // Offsets from the view's edges to the content, in pixels; null until set.
    private float[] viewPortOffsets;

    private Highlight highlight;
    private Entry highlightEntry;

    // The value ranges of the last draw, used to map touches back to entries.
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Only its flag is kept: this chart draws the left axis alone. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /** Only kept: this chart cannot be zoomed. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
        invalidate();
    }

    public void setData(LineData data) {
        this.data = data;
        highlightValues(null);
    }

    /** There is no zoom to reset; the chart is redrawn to fit the view. */
    public void fitScreen() {
        invalidate();
    }

    /**
     * Highlights the entry at the first highlight's x in its data set; null or an empty array
     * clears the highlight.
     */
    public void highlightValues(Highlight[] highs) {
        highlight = null;
        highlightEntry = null;
        if (highs != null && highs.length > 0 && data != null
                && highs[0].getDataSetIndex() < data.getDataSets().size()) {
            for (Entry e : data.getDataSets().get(highs[0].getDataSetIndex()).getEntries()) {
                if (e.getX() == highs[0].getX()) {
                    highlight = highs[0];
                    highlightEntry = e;
                    break;
                }
            }
        }
        invalidate();
    }

    private boolean hasEntries() {
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                if (!set.getEntries().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    private float pixelX(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float pixelY(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextSize(12f * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }

        // Without offsets set, the content keeps a fixed 8dp margin on every side. MPAndroidChart
        // instead works out its offsets from the axis labels, legend and description.
        float[] offsets = viewPortOffsets != null ? viewPortOffsets
                : new float[]{8f * density, 8f * density, 8f * density, 8f * density};
        content.set(offsets[0], offsets[1], getWidth() - offsets[2], getHeight() - offsets[3]);

        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin == xMax) {
            xMin -= 1f;
            xMax += 1f;
        }
        float[] yRange = axisLeft.getAxisRange(yMin, yMax);
        yMin = yRange[0];
        yMax = yRange[1];

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        // Only the left axis, the lines and their circles are drawn. The x axis, right axis,
        // legend, description and value labels are never drawn here, though MPAndroidChart draws
        // them by default.
        if (axisLeft.isEnabled()) {
            axisLeft.draw(canvas, content, yMin, yMax, density);
        }

        for (ILineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            Path line = new Path();
            for (int i = 0; i < entries.size(); i++) {
                if (i == 0) {
                    line.moveTo(pixelX(entries.get(i).getX()), pixelY(entries.get(i).getY()));
                } else {
                    line.lineTo(pixelX(entries.get(i).getX()), pixelY(entries.get(i).getY()));
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);

            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                for (Entry e : entries) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), set.getCircleRadius() * density, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(pixelX(e.getX()), pixelY(e.getY()), set.getCircleHoleRadius() * density, paint);
                    }
                }
            }
        }

        if (highlightEntry != null) {
            float x = pixelX(highlightEntry.getX());
            float y = pixelY(highlightEntry.getY());
            ILineDataSet set = data.getDataSets().get(highlight.getDataSetIndex());
            if (set.isDrawHighlightIndicatorsEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(density);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (marker != null) {
                marker.refreshContent(highlightEntry, highlight);
                marker.draw(canvas, x, y);
            }
        }
    }

    /**
     * A touch or drag highlights the entry nearest to it, among the sets that allow highlighting.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasEntries() || content.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Each down or move picks the entry nearest in pixels, with no distance limit. A second
        // tap on the highlighted entry keeps it highlighted, whereas MPAndroidChart clears it.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float best = Float.MAX_VALUE;
            List<ILineDataSet> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                if (!sets.get(i).isHighlightEnabled()) {
                    continue;
                }
                for (Entry e : sets.get(i).getEntries()) {
                    float dx = pixelX(e.getX()) - event.getX();
                    float dy = pixelY(e.getY()) - event.getY();
                    if (dx * dx + dy * dy < best) {
                        best = dx * dx + dy * dy;
                        highlight = new Highlight(e.getX(), e.getY(), i);
                        highlightEntry = e;
                    }
                }
            }
            invalidate();
        }
        return true;
    }
}
