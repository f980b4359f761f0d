// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): a plain View holding the chart
// settings the app makes; it draws nothing but its background. Only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

public class LineChart extends View {
    private final Legend legend = new Legend();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private Description description = new Description();
    private String noDataText = "";

    public LineChart(Context context) { this(context, null, 0); }
    public LineChart(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public Legend getLegend() { return legend; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public XAxis getXAxis() { return xAxis; }
    public Description getDescription() { return description; }
    public void setDescription(Description description) { this.description = description; }
    public void setNoDataText(String text) { noDataText = text; }
    /**
     * Each of these four setters drops its argument, where MPAndroidChart styles the no-data text,
     * turns touch handling on or off and sets the view's layer type.
     */
    public void setNoDataTextTypeface(Typeface typeface) {}
    public void setNoDataTextColor(int color) {}
    public void setTouchEnabled(boolean enabled) {}
    public void setHardwareAccelerationEnabled(boolean enabled) {}
}
