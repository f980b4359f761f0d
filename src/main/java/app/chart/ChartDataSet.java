/*
 * Declares what a chart data set exposes over entries of a single subtype of the charting
 * library's Entry: lookup by index, x value or pixel position, x and y bounds, colors and gradient
 * styles, value text styling, legend form and axis dependency. Only setValueFormatter and
 * updateRange return nothing.
 */
package app.chart;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.model.GradientColor;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/**
 * T fixes the entry subtype that every entry lookup returns and that getEntryIndex accepts;
 * RawChartDataSet and LineChartDataSet bind it to Entry.
 */
public interface ChartDataSet<T extends Entry> {

    List<T> getEntries(float x);

    List<GradientColor> getColorStyles();

    float getFormSize();

    boolean isDrawValuesEnabled();

    YAxis.AxisDependency getAxisDependency();

    int getEntryCount();

    MPPointF getOffset();

    int getValueTextColor();

    boolean isDrawIconsEnabled();

    GradientColor getColorStyleAt(int index);

    float getXMin();

    float getXMax();

    int getEntryIndex(T entry);

    DashPathEffect getDashPathEffect();

    T getEntry(float x, float y);

    boolean isHighlightEnabled();

    Legend.LegendForm getLegendStyle();

    boolean isVisible();

    String getLabel();

    float getYMin();

    GradientColor getColorStyle();

    float getYMax();

    ValueFormatter getValueFormatter();

    float getValueTextSize();

    T getEntryAt(int index);

    float getLineWidth();

    int getColorAt(int index);

    Typeface getValueTypeface();

    boolean isLegendEnabled();

    void setValueFormatter(ValueFormatter formatter);

    /**
     * The library's DataSet.Rounding value selects how a position that falls between entries is
     * matched to one of them.
     */
    T getEntryForPixels(float x, float y, DataSet.Rounding mode);

    List<Integer> getColors();

    void updateRange(float from, float to);
}
