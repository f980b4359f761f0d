/*
 * Keeps the Firebase token current and shares every incoming push with the rest of the app. Pushes
 * go into a companion-level shared flow that holds the latest one for later collectors. A new
 * token is sent to the server in a background coroutine, and errors are only logged.
 */
package cz.talsator.monitoring.firebaseMessaging

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import cz.talsator.monitoring.network.NetworkClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import timber.log.Timber

open class UserFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Looked up lazily, because the Koin context is only usable once the service exists.
     */
    private val api by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<NetworkClient>() }

    companion object {
        // Replays the latest message to new collectors
        private val messagesChannel = MutableSharedFlow<RemoteMessage>(1)

        /**
         * Read-only view, so that only this class can emit.
         */
        val messages = messagesChannel as SharedFlow<RemoteMessage>
    }

    override fun onMessageReceived(msg: RemoteMessage) {
        Timber.tag("fcm").d("Firebase message arrived ${msg.messageId}:\t${msg.data}")
        // With a replay of one and no extra buffer, tryEmit returns false while a collector has
        // not yet taken the previous message; that result is ignored.
        messagesChannel.tryEmit(msg)
    }

    override fun onNewToken(token: String) {
        Timber.tag("fcm").d("New Firebase token: $token")
        // GlobalScope keeps the upload running after the service is destroyed. A failed send is
        // logged, not retried.
        GlobalScope.launch {
            try {
                api.sendToken(token)
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }
    }
}
