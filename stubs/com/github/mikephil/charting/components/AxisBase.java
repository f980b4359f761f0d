// Stand-in for MPAndroidChart's AxisBase (not served): a settings holder.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter valueFormatter;
    protected boolean drawGridLines = true;
    protected int labelCount = 6;
    protected int axisLineColor;
    protected float axisLineWidth = 1f;
    protected float axisMinimum;
    protected float axisMaximum;

    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public int getLabelCount() { return labelCount; }
    /**
     * Stores count as given and drops force; MPAndroidChart clamps it to 2..25, so 40 reads back
     * as 25 there.
     */
    public void setLabelCount(int count, boolean force) { labelCount = count; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public float getAxisLineWidth() { return axisLineWidth; }
    public void setAxisLineWidth(float width) { axisLineWidth = width; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return axisMaximum; }
    public void setAxisMaximum(float max) { axisMaximum = max; }
}
