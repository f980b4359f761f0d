/*
 * Gson adapter that stores a joda DateTime as its epoch milliseconds, with JSON null mapped to
 * null in both directions.
 */
package cz.talsator.monitoring.device.adapters

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import org.joda.time.DateTime

/**
 * Simple serialization type adapter for joda [DateTime] stored as a long value.
 */
class DateTimeAdapter : TypeAdapter<DateTime?>() {

    override fun read(json: JsonReader): DateTime? {
        if (json.peek() == JsonToken.NULL) {
            json.nextNull()
            return null
        }
        // Joda DateTime(long) uses the default time zone, so 0 reads as the epoch instant in local
        // time.
        return DateTime(json.nextLong())
    }

    override fun write(json: JsonWriter, dateTime: DateTime?) {
        if (dateTime == null) {
            json.nullValue()
        } else {
            json.value(dateTime.millis)
        }
    }
}
