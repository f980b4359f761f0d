package cz.talsator.monitoring.ui.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.github.mikephil.charting.charts.a_2
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import cz.talsator.annie3.R
import org.joda.time.c_2
import org.joda.time.e_2
import org.joda.time.format.PeriodFormatterBuilder
import kotlin.math.roundToInt

/**
 * Chart with hidden legend and axes, no touch handling, and a left axis fixed to the range 0 to
 * 100.
 */
class NoiseChartView @JvmOverloads constructor(
    context: Context,
    private val attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : a_2(context, attributes, defStyleAttr) {

    private companion object {
        private val AXIS_FORMATTER =
            PeriodFormatterBuilder()
                .v()
                .g()
                .k(":")
                .u(2)
                .i()
                .w()
    }

    init {
        configureChart()
        applyAttributes()
    }

    private fun applyAttributes() {
        val styledAttributes =
            context.obtainStyledAttributes(attributes, R.styleable.NoiseChartView, 0, 0)
        try {
            // Index 0 is the first attribute declared in NoiseChartView; it defaults to true, so
            // the x-axis is shown unless the layout turns it off.
            val showBasicAxis = styledAttributes.getBoolean(0, true)
            if (showBasicAxis) setupXAxis()
        } finally {
            styledAttributes.recycle()
        }
    }

    private fun configureChart() {
        legend.g(false)
        axisLeft.g(false)
        axisRight.g(false)
        xAxis.g(false)
        // Cleared so the chart does not draw a description label.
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
            g(true)
            I(false)
            // Forces exactly two labels on the axis.
            K(2, true)
            R(true)
            i(Typeface.DEFAULT_BOLD)
            F(2f)
            S(XAxis.XAxisPosition.BOTTOM)
            val color = context.getColor(cz.talsator.annie3.R.color.monitor_settings_text)
            h(color)
            E(color)
            N(object : ValueFormatter() {
                override fun b(value: Float): String {
                    // Each x value is a sample index; for example 12 becomes 12 * 5 * 1000 = 60000
                    // ms, formatted as a period with a two-digit field after the colon.
                    return value
                        .roundToInt()
                        .times(5) // Each x-axis unit is 5 seconds
                        .times(1000) // Convert to milliseconds
                        .let { c_2(it) }
                        .d(e_2.h())
                        .let {
                            AXIS_FORMATTER.e(it)
                        }
                }
            })
        }
    }

    private fun setupLeftAxis() {
        axisLeft.apply {
            // The y-axis is pinned to 0 to 100 instead of scaling to the data.
            H(0f)
            G(100f)
        }
    }
}
