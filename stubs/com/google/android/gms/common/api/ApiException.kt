// Stand-in for com.google.android.gms.common.api.ApiException and Status (Play services base): only the
// members the app calls.
package com.google.android.gms.common.api

data class Status(val statusCode: Int, val statusMessage: String? = null) {
    companion object {
        /** The user closed the dialog (CommonStatusCodes.CANCELED). */
        @JvmField val RESULT_CANCELED = Status(16)
    }
}

class ApiException(val status: Status) : Exception("${status.statusCode}: ${status.statusMessage ?: ""}") {
    val statusCode: Int get() = status.statusCode
}
