/*
 * Extends the line/radar contract, fixed to plain Entry, with getters for circle, hole, line and
 * highlight colors.
 */
package app.chart;

import com.github.mikephil.charting.data.Entry;

public interface LineChartDataSet extends LineRadarDataSet<Entry> {
    int getCircleHoleColor();

    boolean isDrawCirclesEnabled();

    int getColor();

    float getCircleRadius();

    int getHighlightColor();

    int getCircleColor();
}
