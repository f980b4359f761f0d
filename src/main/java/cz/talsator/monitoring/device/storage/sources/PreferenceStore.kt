package cz.talsator.monitoring.device.storage.sources

/**
 * One key-value store behind [cz.talsator.monitoring.device.storage.StorageImpl]; a missing key
 * reads as the given default.
 */
interface PreferenceStore {
    /**
     * A missing key reads as false, 0, 0L or "" unless the caller gives a default.
     */
    fun getBoolean(key: String, default: Boolean = false): Boolean
    fun putBoolean(key: String, value: Boolean)
    fun getInt(key: String, default: Int = 0): Int
    fun putInt(key: String, value: Int)
    fun getLong(key: String, default: Long = 0L): Long
    fun putLong(key: String, value: Long)
    fun getString(key: String, default: String = ""): String
    fun putString(key: String, value: String)
    fun remove(key: String)
    /**
     * clear empties the whole store, not one key.
     */
    fun clear()
}
