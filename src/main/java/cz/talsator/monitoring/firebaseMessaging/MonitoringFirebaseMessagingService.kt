/*
 * Forwards status pushes to the monitoring service. Each incoming push first goes through the
 * parent service, which logs it and shares it. A push whose messageType is STATUS_MESSAGE then
 * binds MasterService, parses the data field as a FirebaseStatus, hands it to the service and
 * unbinds. Other message types get nothing beyond the parent's handling.
 */
package cz.talsator.monitoring.firebaseMessaging

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import cz.talsator.monitoring.models.FirebaseStatus
import cz.talsator.monitoring.ui.monitoring.master.MasterService
import app.model.MessageType2
import org.koin.android.ext.android.get
import timber.log.Timber

@SuppressLint("MissingFirebaseInstanceTokenRefresh")
class MonitoringFirebaseMessagingService : UserFirebaseMessagingService() {
    /**
     * Resolved from Koin on first use, so Gson is not looked up for pushes that never reach the
     * status branch.
     */
    private val gson by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<Gson>() }

    override fun onMessageReceived(msg: RemoteMessage) {
        // Runs first so that every push, of any type, is emitted to the parent's shared flow
        // before any parsing here can fail.
        super.onMessageReceived(msg)
        try {
            Timber.tag("fcm").d("onMessageReceived: " + msg)
            val messageTypeString = msg.data["messageType"]
            if (messageTypeString != null) {
                // valueOf throws IllegalArgumentException for a name with no matching constant;
                // the catch below absorbs it, so unknown types are dropped after the parent's
                // handling.
                val messageType = MessageType2.valueOf(messageTypeString)
                Timber.tag("fcm").d("Message type: " + messageTypeString)
                Timber.tag("fcm").d("Firebase message type: " + messageType)
                when (messageType) {
                    MessageType2.STATUS_MESSAGE -> {
                        val intent = Intent(this, MasterService::class.java)
                        // BIND_AUTO_CREATE creates MasterService if it is not running, so the
                        // status is delivered even when the monitoring screen is closed.
                        applicationContext.bindService(
                            intent,
                            object : ServiceConnection {
                                override fun onServiceConnected(cls: ComponentName, binder: IBinder) {
                                    Timber.tag("fcm").d("onServiceConnected()")
                                    val data = msg.data["data"]
                                    Timber.tag("fcm").d("data: " + data)
                                    // A missing data field gives fromJson a null string, which
                                    // returns null, and that null is passed on to
                                    // handleFirebaseStatus.
                                    val firebaseStatus = gson.fromJson(data, FirebaseStatus::class.java)
                                    Timber.tag("fcm").d("status: " + firebaseStatus)

                                    // The cast works only for the in-process LocalBinder that
                                    // MasterService returns from onBind.
                                    val masterService = (binder as MasterService.LocalBinder).getService()
                                    masterService.handleFirebaseStatus(firebaseStatus)

                                    // Unbinding right after the single delivery makes this a
                                    // one-shot connection; the service created above may then stop
                                    // if nothing else holds it.
                                    applicationContext.unbindService(this)
                                }

                                override fun onServiceDisconnected(p1: ComponentName?) {}
                            },
                            Context.BIND_AUTO_CREATE
                        )
                    }

                    else -> {}
                }
            }
        } catch (e: Throwable) {
            // Only failures thrown synchronously reach here; onServiceConnected runs later on the
            // main thread, outside this try block.
            Timber.tag("fcm").e("Failed to bind to master service on firebase message arrived")
        }
    }

    private companion object
}
