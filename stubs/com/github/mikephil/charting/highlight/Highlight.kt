// Stand-in for MPAndroidChart's Highlight (not served), named by chart/render/ChartRenderer.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
