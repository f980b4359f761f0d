/*
 * Binds the base data set contract to plain Entry, adding no members.
 */
package app.chart;

import com.github.mikephil.charting.data.Entry;

public interface RawChartDataSet extends ChartDataSet<Entry> {
}
