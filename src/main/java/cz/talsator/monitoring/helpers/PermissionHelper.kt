/*
 * Runs runtime permission requests for an activity and maps each result to one of three callbacks:
 * granted, denied or forbidden. Each request method stores its callbacks in fields and fires one
 * system request with a shared request code. The activity must forward its
 * onRequestPermissionsResult here, where the code is checked and the stored callbacks run. Because
 * each request overwrites the fields, only the most recent request's callbacks run.
 */
package cz.talsator.monitoring.helpers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import cz.talsator.annie3.R
import timber.log.Timber

class PermissionHelper(private val activity: Activity) {

    /**
     * These default to no-ops, so a result that arrives before any request method has run triggers
     * nothing visible.
     */
    private var onPermissionDenied: () -> Unit = {}
    private var onPermissionGranted: () -> Unit = {}
    private var onPermissionForbidden: () -> Unit = {}

    /**
     * Requests the given permissions.
     */
    private fun requestPermissions(permissions: Array<String>) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CAMERA_AND_RECORD_AUDIO_PERMISSION)
    }

    /**
     * This is the path taken when the platform says no rationale should be shown. The forbidden
     * callback runs first, then a snackbar offers a link to this app's system settings page.
     */
    private fun showPermissionForbidden() {
        onPermissionForbidden()

        showForbiddenSnackbar(View.OnClickListener { v -> openAppSettings(v) })
    }

    private fun openAppSettings(view: View) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS

        // The package:<name> URI tells the details-settings action which app's page to open.
        val uri = Uri.fromParts("package", activity.packageName, null)
        intent.data = uri
        activity.startActivity(intent)
    }

    private fun showForbiddenSnackbar(listener: View.OnClickListener) {
        // Anchors to the activity's root content view. The non-null assertion throws if the
        // activity has no content view yet.
        Snackbar.make(activity.findViewById<View>(android.R.id.content)!!, activity.getString(R.string.permission_forbidden), Snackbar.LENGTH_LONG)
            .setAction(activity.getString(android.R.string.ok), listener)
            .show()
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Results for other request codes are ignored, which leaves other permission flows in the
        // activity alone.
        if (requestCode == REQUEST_CAMERA_AND_RECORD_AUDIO_PERMISSION) {
            var permissionGranted = true
            // The first denied permission decides the outcome and ends the loop. If the platform
            // still wants a rationale shown, it counts as a plain denial; otherwise it counts as
            // forbidden. For example, with CAMERA granted and RECORD_AUDIO denied, only
            // RECORD_AUDIO is checked for a rationale. If the arrays are empty, nothing is denied
            // and the granted callback runs.
            for (i in permissions.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionGranted = false
                    Timber.w("${permissions.contentToString()} ${grantResults.contentToString()}")
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        onPermissionDenied()
                    } else {
                        showPermissionForbidden()
                    }
                    break
                }
            }

            if (permissionGranted) {
                onPermissionGranted()
            }
        }
    }

    fun requestAllPermissions(onPermissionGranted: () -> Unit, onPermissionDenied: () -> Unit) {
        this.onPermissionGranted = onPermissionGranted
        this.onPermissionDenied = onPermissionDenied
        // Reset to a no-op so that a forbidden callback left over from an earlier monitoring
        // request does not fire. The snackbar still shows.
        this.onPermissionForbidden = {}
        requestPermissions(allPermissions)
    }

    fun requestStorageAndCameraPermissions(onPermissionGranted: () -> Unit, onPermissionDenied: () -> Unit) {
        this.onPermissionGranted = onPermissionGranted
        this.onPermissionDenied = onPermissionDenied
        this.onPermissionForbidden = {}
        requestPermissions(storagePermissions + cameraPermission)
    }

    fun requestMonitoringPermissions(onPermissionGranted: () -> Unit, onPermissionDenied: () -> Unit, onPermissionForbidden: () -> Unit) {
        this.onPermissionGranted = onPermissionGranted
        this.onPermissionDenied = onPermissionDenied
        this.onPermissionForbidden = onPermissionForbidden
        requestPermissions(monitoringPermissions)
    }

    companion object {
        /**
         * Request code for permission requests.
         */
        private const val REQUEST_CAMERA_AND_RECORD_AUDIO_PERMISSION = 18621

        /**
         * Permissions required for monitoring.
         */
        private val monitoringPermissions: Array<String> = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE
        )

        /**
         * Permissions required to read and write external storage.
         */
        private val storagePermissions: Array<String> = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        /**
         * Permissions required to camera works
         */
        private val cameraPermission = arrayOf(Manifest.permission.CAMERA)

        private val locationPermission = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

        /**
         * Returns false at the first permission that is not granted. An empty array counts as
         * granted.
         */
        private fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
            for (permission in permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }

            return true
        }

        /**
         * Declared after the arrays it joins, because companion properties initialize in source
         * order.
         */
        private val allPermissions: Array<String> = monitoringPermissions + storagePermissions

        /**
         * Checks only the storage and camera permissions, not the full allPermissions list that
         * requestAllPermissions asks for.
         */
        fun hasAllPermissions(context: Context): Boolean {
            val hasStoragePermissions =
                hasPermissions(context, storagePermissions)
            val hasCameraPermission = hasPermissions(context, cameraPermission)
            return hasStoragePermissions && hasCameraPermission
        }

        fun hasMonitoringPermissions(context: Context): Boolean {
            return hasPermissions(context, monitoringPermissions)
        }
    }
}
