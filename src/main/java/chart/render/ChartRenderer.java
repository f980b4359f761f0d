package chart.render;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;

import f1.c_2;

public interface ChartRenderer {

    /**
     * Draws the highlight for one chart entry.
     */
    void drawHighlight(Entry entry, c_2 highlight);
    void drawOffsets(Canvas canvas, float offsetX, float offsetY);
}
