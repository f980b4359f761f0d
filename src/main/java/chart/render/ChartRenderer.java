/*
 * Declares two drawing hooks: one highlights a chart entry, and one draws on a canvas at given x
 * and y offsets.
 */
package chart.render;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface ChartRenderer {

    void drawHighlight(Entry entry, Highlight highlight);
    void drawOffsets(Canvas canvas, float offsetX, float offsetY);
}
