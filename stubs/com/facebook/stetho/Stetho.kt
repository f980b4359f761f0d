// Stand-in for Stetho (com.facebook.stetho), a debug bridge to Chrome DevTools that is not served: does nothing.
package com.facebook.stetho

import android.content.Context

object Stetho {
    @JvmStatic fun initializeWithDefaults(context: Context) {}
}
