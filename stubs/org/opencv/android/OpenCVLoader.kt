// Stand-in for org.opencv.android.OpenCVLoader (OpenCV's Android loader): loads the native library of the
// served org.openpnp:opencv build (nu.pattern.OpenCV) instead of the Android one.
package org.opencv.android

object OpenCVLoader {
    /** True when the OpenCV natives are loaded. */
    @JvmStatic fun initDebug(): Boolean = runCatching { nu.pattern.OpenCV.loadLocally() }.isSuccess
}
