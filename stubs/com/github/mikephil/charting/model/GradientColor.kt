// Stand-in for MPAndroidChart's GradientColor (not served), named by the chart interfaces of app/chart.
package com.github.mikephil.charting.model

class GradientColor(val startColor: Int, val endColor: Int)
