// Stand-in for the chart library's y axis (the library is not served here): the space kept above
// and below the data, and the grid lines and labels of the left axis. Sizes are in dp.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.util.Locale;

public class YAxis extends ComponentBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private boolean drawZeroLine;
    private boolean drawAxisLine = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private float spaceTop = 10f;
    private float spaceBottom = 10f;
    private float xOffset = 5f;
    private float textSize = 10f;
    private Typeface typeface;
    private DashPathEffect gridDashEffect;
    private int gridColor = Color.LTGRAY;
    private float gridLineWidth = 1f;
    private int textColor = Color.BLACK;

    /** Labels are always drawn outside the chart, to the left of the content. */
    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /** Only kept: this chart draws no zero line. */
    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    /** The labels are spread evenly from the axis minimum to its maximum, whatever force says. */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
        forceLabels = force;
    }

    /** Percent of the data range kept free above the highest value. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    /** Percent of the data range kept free below the lowest value. */
    public void setSpaceBottom(float percent) {
        spaceBottom = percent;
    }

    /** Gap between the labels and the content. */
    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** Lengths in pixels. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** The axis range for data from min to max, with the top and bottom space added. */
    public float[] getAxisRange(float min, float max) {
        if (min == max) {
            min -= 1f;
            max += 1f;
        }
        float span = max - min;
        return new float[]{min - span * spaceBottom / 100f, max + span * spaceTop / 100f};
    }

    /**
     * Draws the grid lines across the content and their labels to the left of it, evenly spread
     * from axisMin (bottom) to axisMax (top).
     */
    public void draw(Canvas canvas, RectF content, float axisMin, float axisMax, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(gridColor);
        paint.setStrokeWidth(gridLineWidth * density);
        if (drawAxisLine) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }
        paint.setPathEffect(gridDashEffect);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(textColor);
        text.setTextSize(textSize * density);
        text.setTypeface(typeface);
        text.setTextAlign(Paint.Align.RIGHT);

        // Enough decimals to tell neighbouring labels apart: a step of 0.6 gives one.
        float step = (axisMax - axisMin) / (labelCount - 1);
        int decimals = step >= 1f ? 0 : Math.min(4, (int) Math.ceil(-Math.log10(step)));
        for (int i = 0; i < labelCount; i++) {
            float value = axisMin + step * i;
            float y = content.bottom - content.height() * i / (labelCount - 1);
            Path grid = new Path();
            grid.moveTo(content.left, y);
            grid.lineTo(content.right, y);
            canvas.drawPath(grid, paint);
            canvas.drawText(String.format(Locale.getDefault(), "%." + decimals + "f", value),
                    content.left - xOffset * density, y - (text.ascent() + text.descent()) / 2, text);
        }
    }
}
