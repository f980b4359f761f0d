// Stand-in for MPAndroidChart's Description (not served): a settings holder.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
