/*
 * Keeps the entry type generic and adds only a circle color count.
 */
package app.chart;

import com.github.mikephil.charting.data.Entry;

public interface LineRadarDataSet<T extends Entry> extends ChartDataSet<T> {
    int getCircleColorCount();
}
