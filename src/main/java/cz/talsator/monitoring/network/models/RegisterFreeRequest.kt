/*
 * Registration request body for a free account; Gson writes deviceId under the key deviceUUID and
 * email under username, and every other property under its own name.
 */
package cz.talsator.monitoring.network.models

import com.google.gson.annotations.SerializedName

data class RegisterFreeRequest(
        @SerializedName("deviceUUID")
        val deviceId: String,
        val hasAppSpecificConsent: Boolean,
        val isMocAnonymousUser: Boolean,
        val isNewsletterAllowed: Boolean,
        val password: String,
        @SerializedName("username")
        val email: String
)
