// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): only the members the app calls.
// There is no server: it answers from the defaults set with setDefaultsAsync, an XML resource of
// <entry><key>..</key><value>..</value></entry> elements read through the app's resources (FirebaseApp's
// context). fetchAndActivate succeeds with nothing new activated; an unknown key gives "".
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds = 12 * 60 * 60L
        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

class FirebaseRemoteConfig private constructor() {
    @Volatile private var defaults = mapOf<String, String>()

    /**
     * The settings are dropped here, unlike the real client, which keeps them for its fetches.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parser = FirebaseApp.getInstance().applicationContext.resources.getXml(resourceId)
        val map = HashMap<String, String>()
        var tag: String? = null
        var key: String? = null
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.END_TAG -> tag = null
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text.trim()
                        "value" -> key?.let { map[it] = parser.text }
                    }
                }
            }
        } finally {
            parser.close()
        }
        defaults = map
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = defaults[key] ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic fun getInstance() = instance
    }
}
