/*
 * Login request body in which Gson writes deviceId under the JSON key deviceUUID.
 */
package cz.talsator.monitoring.network.models

import com.google.gson.annotations.SerializedName

data class LoginRequest(@SerializedName("deviceUUID") val deviceId: String,
                        val username: String,
                        val password: String)
