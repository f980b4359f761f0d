package cz.talsator.monitoring.device.adapters

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

/**
 * Makes every adapter of the Gson instance null-safe: a JSON null reads as null and a null value
 * is written as a JSON null.
 */
class NullableTypeAdapterFactory : TypeAdapterFactory {
    /**
     * Passing this to getDelegateAdapter skips this factory, so it never wraps its own adapter
     * endlessly.
     */
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> =
        gson.getDelegateAdapter(this, type).nullSafe()
}
