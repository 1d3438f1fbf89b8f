// Stand-in for the chart library's line data set (the library is not served here): the entries
// of one line and how it is drawn. Sizes are in dp.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    /** How points are joined. Only straight lines are drawn here. */
    public enum Mode {
        LINEAR
    }

    private final List<Entry> entries;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private int color = Color.DKGRAY;
    private float lineWidth = 1f;
    private boolean drawValues = true;
    private boolean drawCircles = true;
    private int circleColor = Color.DKGRAY;
    private float circleRadius = 4f;
    private boolean drawCircleHole = true;
    private int circleHoleColor = Color.WHITE;
    private float circleHoleRadius = 2f;
    private boolean highlightEnabled = true;
    private boolean drawHighlightIndicators = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** Value labels are not drawn by this chart; the flag is only kept. */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    /** False keeps touches from highlighting this set's entries. */
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    /** True draws a vertical line through the highlighted entry. */
    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }

    @Override
    public List<Entry> getEntries() {
        return entries;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    @Override
    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    @Override
    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    @Override
    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    @Override
    public boolean isDrawHighlightIndicatorsEnabled() {
        return drawHighlightIndicators;
    }
}
