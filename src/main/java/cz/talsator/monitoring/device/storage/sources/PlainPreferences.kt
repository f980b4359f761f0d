/*
 * Implements PreferenceStore directly on one private SharedPreferences file. The name parameter
 * lets a subclass keep its keys in a separate file.
 */
package cz.talsator.monitoring.device.storage.sources

import android.app.Application
import android.content.Context

/**
 * [PreferenceStore] over the app's private SharedPreferences file [name].
 */
open class PlainPreferences(app: Application, name: String = "plain_preferences") : PreferenceStore {

    private val preferences = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun getBoolean(key: String, default: Boolean) = preferences.getBoolean(key, default)

    /**
     * apply updates the in-memory map at once, so a following get sees the value. It then writes
     * to disk in the background without reporting a failure.
     */
    override fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    override fun getInt(key: String, default: Int) = preferences.getInt(key, default)

    override fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    override fun getLong(key: String, default: Long) = preferences.getLong(key, default)

    override fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()

    /**
     * The platform getter has a nullable return, so the elvis keeps this result a non-null String.
     */
    override fun getString(key: String, default: String) = preferences.getString(key, default) ?: default

    override fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    override fun remove(key: String) = preferences.edit().remove(key).apply()

    override fun clear() = preferences.edit().clear().apply()
}
