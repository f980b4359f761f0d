// Stand-in for MPAndroidChart's YAxis (not served): a settings holder.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
}
