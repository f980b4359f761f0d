// Stand-in for MPAndroidChart's MPPointF (not served), named by the chart interfaces of app/chart.
package com.github.mikephil.charting.utils

class MPPointF(var x: Float = 0f, var y: Float = 0f)
