/*
 * A line chart preset for noise readings, with the legend, description, both y axes, the x axis
 * and touch all turned off. The left axis range is pinned to 0 to 100. The init block runs
 * configureChart before applyAttributes, so the x axis starts disabled and is switched back on
 * only when the first styleable attribute allows it. Its labels turn entry indexes into elapsed
 * minutes:seconds.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import cz.talsator.annie3.R
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatterBuilder
import kotlin.math.roundToInt

class NoiseChartView @JvmOverloads constructor(
    context: Context,
    private val attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LineChart(context, attributes, defStyleAttr) {

    private companion object {
        /**
         * Minutes print with no padding and seconds print with at least two digits.
         * printZeroAlways keeps a zero minutes field, so ten seconds prints as "0:10".
         */
        private val AXIS_FORMATTER =
            PeriodFormatterBuilder()
                .printZeroAlways()
                .appendMinutes()
                .appendSeparator(":")
                .minimumPrintedDigits(2)
                .appendSeconds()
                .toFormatter()
    }

    init {
        // Reversing these calls would let configureChart disable the x axis again after setupXAxis
        // had enabled it.
        configureChart()
        applyAttributes()
    }

    private fun applyAttributes() {
        val styledAttributes =
            context.obtainStyledAttributes(attributes, R.styleable.NoiseChartView, 0, 0)
        try {
            // When the attribute is absent the default is true, so the time axis appears unless a
            // layout turns it off.
            val showBasicAxis = styledAttributes.getBoolean(0, true)
            if (showBasicAxis) setupXAxis()
        } finally {
            // The finally block recycles the typed array even if reading it or setting up the axis
            // throws.
            styledAttributes.recycle()
        }
    }

    private fun configureChart() {
        legend.isEnabled = false
        axisLeft.isEnabled = false
        axisRight.isEnabled = false
        xAxis.isEnabled = false
        description = null
        setNoDataText(context.getString(cz.talsator.annie3.R.string.no_chart_data_available))
        setNoDataTextTypeface(Typeface.DEFAULT_BOLD)
        setNoDataTextColor(context.getColor(cz.talsator.annie3.R.color.white))
        setTouchEnabled(false)
        setHardwareAccelerationEnabled(true)
        setupLeftAxis()
    }

    private fun setupXAxis() {
        xAxis.apply {
            isEnabled = true
            setDrawGridLines(false)
            // Forcing exactly two labels shows only the start and end times.
            setLabelCount(2, true)
            setAvoidFirstLastClipping(true)
            typeface = Typeface.DEFAULT_BOLD
            axisLineWidth = 2f
            position = XAxis.XAxisPosition.BOTTOM
            val color = context.getColor(cz.talsator.annie3.R.color.monitor_settings_text)
            textColor = color
            axisLineColor = color
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // For example, 13.4 rounds to 13, which gives 65 s and then 65000 ms.
                    // Normalising that to time fields gives 1 minute 5 seconds, which prints as
                    // "1:05".
                    return value
                        .roundToInt()
                        .times(5) // Each x-axis unit is 5 seconds
                        .times(1000) // Convert to milliseconds
                        .let { Period(it.toLong()) }
                        .normalizedStandard(PeriodType.time())
                        .let {
                            AXIS_FORMATTER.print(it)
                        }
                }
            }
        }
    }

    private fun setupLeftAxis() {
        axisLeft.apply {
            // The left axis is disabled, but these bounds still fix the vertical scale at 0 to
            // 100.
            axisMinimum = 0f
            axisMaximum = 100f
        }
    }
}
