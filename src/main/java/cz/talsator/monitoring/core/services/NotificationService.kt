/*
 * Provides a base for services that keep a notification and run coroutines on the Default
 * dispatcher, inheriting the wake and Wi-Fi locks from WakeService. Subclasses supply the two
 * intents, and the lazy pending intents wrap them for notification actions. Tapping the quit
 * action delivers a "close" intent to onStartCommand, which sets closed to true for observers,
 * removes the foreground notification and stops the service. onDestroy then cancels the scope's
 * job, so no launched coroutine outlives the service.
 */
package cz.talsator.monitoring.core.services

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.talsator.monitoring.core.models.MonitorNotificationsSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import timber.log.Timber

abstract class NotificationService : WakeService(), CoroutineScope {
    abstract val openActivityIntent: Intent
    /**
     * Its action is overwritten with "close" when quitServicePendingIntent is built, which is what
     * onStartCommand matches.
     */
    abstract val quitServiceIntent: Intent

    // Abstract methods implemented by subclasses.

    /**
     * Apply settings for the notification
     */
    abstract fun applySettings(settings: MonitorNotificationsSettings)

    abstract fun setMonitoringEnabled(enabled: Boolean)

    abstract fun setThreshold(threshold: Int)

    // CoroutineScope implementation

    private val job = Job()

    /**
     * Every coroutine launched in this scope is a child of job, so cancelling the context in
     * onDestroy cancels all of them at once.
     */
    override val coroutineContext = Dispatchers.Default + job

    // Service management.

    override fun onBind(intent: Intent): IBinder? {
        Timber.d("Notification Service: onBind() with intent: $intent")
        return super.onBind(intent)
    }

    override fun onDestroy() {
        Timber.d("Notification Service: onDestroy()")
        // Cancels the coroutines before the wake and Wi-Fi locks are released in
        // WakeService.onDestroy.
        coroutineContext.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Lets LifecycleService dispatch its lifecycle event before the intent is handled.
        super.onStartCommand(intent, flags, startId)
        Timber.d("Notification Service: onStartCommand(), intent: $intent")
        // A null intent and an intent without an action both land in the null branch; only "close"
        // changes state.
        when (intent?.action) {
            null -> Timber.d("Notification Service: Null intent action")
            "close" -> {
                Timber.d("Notification Service: Closing service")
                // Service callbacks run on the main thread, which LiveData's value setter
                // requires; observers see true before the service stops.
                mutableClosed.value = true
                stopForeground(true)
                stopSelf()
            }
            else -> Timber.d("Notification Service: Unknown action: ${intent?.action}")
        }
        // If the process is killed, the system does not recreate the service on its own.
        return Service.START_NOT_STICKY
    }

    // Internal communication with other classes.

    // Live data for the `closed` property
    private val mutableClosed = MutableLiveData(false)
    /**
     * Live data representing the closing of the Service.
     */
    val closed: LiveData<Boolean> = mutableClosed

    // Helpers.
    protected val openActivityPendingIntent: PendingIntent by lazy {
        Timber.d("Notification Service: Creating open activity pending intent")

        PendingIntent.getActivity(
            this, 0, openActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Built on first access; apply changes quitServiceIntent itself, not a copy.
     */
    protected val quitServicePendingIntent: PendingIntent by lazy {
        Timber.d("Notification Service: Creating quit service pending intent")

        PendingIntent.getService(
            this,
            QUIT_REQUEST_CODE,
            quitServiceIntent.apply { action = "close" },
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    protected companion object {
        // Request code of the quit service pending intent.
        private const val QUIT_REQUEST_CODE = 37498
    }
}
