/*
 * Formats and parses times for display. Durations and millisecond counts become clock strings, and
 * ISO-style timestamps become Joda DateTime values. The formatters are built lazily once and
 * shared.
 */
package cz.talsator.monitoring.helpers

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.format.DateTimeFormat

object TimeHelper {

    val defaultLocale: Locale = Locale.getDefault()
    val utcTimeZone: TimeZone = TimeZone.getTimeZone("UTC")

    /**
     * UTC stops a millisecond count from picking up a local time-zone offset, so 3,725,000 ms
     * formats as "01:02:05".
     */
    private val hourFullFormatter by lazy {
        SimpleDateFormat("HH:mm:ss", defaultLocale).apply {
            timeZone = utcTimeZone
        }
    }
    private val minuteFormatter by lazy {
        SimpleDateFormat("mm:ss", defaultLocale).apply {
            timeZone = utcTimeZone
        }
    }
    private val timestampFormatter by lazy {
        DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
    }

    fun formatDuration(context: Context, start: DateTime, end: DateTime, stringRes: Int): String {
        // Counts whole days between the two instants. One day or more uses the string resource
        // with that count; shorter spans fall back to HH:mm:ss of the difference.
        val diff = Days.daysBetween(start.toInstant(), end.toInstant()).days

        if (diff >= 1) {
            return context.getString(stringRes, diff)
        }

        val timeDiff = end.millis - start.millis
        return hourFullFormatter.format(timeDiff)
    }

    /**
     * The short format drops the hours, so 3,725,000 ms gives "02:05" instead of "01:02:05".
     */
    fun formatTime(timeInMillis: Long, fullFormat: Boolean = true): String {
        return when {
            fullFormat -> hourFullFormatter.format(timeInMillis)
            else -> minuteFormatter.format(timeInMillis)
        }
    }

    fun parseTimestamp(timestamp: String?): DateTime {
        return timestampFormatter.parseDateTime(timestamp)
    }
}
