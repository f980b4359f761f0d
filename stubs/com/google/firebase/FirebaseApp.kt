// Stand-in for com.google.firebase.FirebaseApp (Firebase core): only the members the app calls. It holds
// the application context; no Google service is reached.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var instance: FirebaseApp? = null

        /**
         * This never returns null here; Firebase returns null when no options are found in
         * resources.
         */
        @JvmStatic @Synchronized
        fun initializeApp(context: Context): FirebaseApp? =
            instance ?: FirebaseApp(context.applicationContext ?: context).also { instance = it }

        @JvmStatic @Synchronized
        fun getInstance(): FirebaseApp = instance ?: throw IllegalStateException(
            "Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first."
        )
    }
}
