/*
 * Password reset request body; Gson sends language under the key lang and email under the key
 * username.
 */
package cz.talsator.monitoring.network.models

import com.google.gson.annotations.SerializedName

data class ResetPasswordRequest(
        @SerializedName("lang")
        val language: String,
        @SerializedName("username")
        val email: String,
)
