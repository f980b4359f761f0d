// Stand-in for MPAndroidChart's ComponentBase (not served): a settings holder.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected Typeface typeface;
    /**
     * Starts at 0, not Color.BLACK as in MPAndroidChart.
     */
    protected int textColor;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public Typeface getTypeface() { return typeface; }
    public void setTypeface(Typeface typeface) { this.typeface = typeface; }
    public int getTextColor() { return textColor; }
    public void setTextColor(int color) { textColor = color; }
}
