// Stand-in for MPAndroidChart's data types (not served), named by the chart interfaces of app/chart.
package com.github.mikephil.charting.data

open class Entry(var x: Float = 0f, var y: Float = 0f)

abstract class DataSet {
    enum class Rounding { UP, DOWN, CLOSEST }
}
