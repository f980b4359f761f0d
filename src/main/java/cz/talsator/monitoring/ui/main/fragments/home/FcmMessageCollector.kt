/*
 * Collects FCM messages for the home screen and uses each message's messageType to choose what to
 * refresh. Group changes reload the devices and the paired device name, and subscription changes
 * reload the premium status. Other types are ignored.
 */
package cz.talsator.monitoring.ui.main.fragments.home

import com.google.firebase.messaging.RemoteMessage
import app.model.MessageType2
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class FcmMessageCollector(private val fragment: HomeMainFragment) : FlowCollector<RemoteMessage> {
    override suspend fun emit(value: RemoteMessage) {
        Timber.tag("fcm").d("FCM ${value.data}")

        // Messages without a messageType entry are dropped silently.
        val messageTypeStr = value.data["messageType"] ?: return
        // valueOf throws IllegalArgumentException for an unknown type name. The catch logs it so
        // the exception doesn't escape emit and end the collection.
        try {
            when (MessageType2.valueOf(messageTypeStr)) {
                MessageType2.BROADCAST_GROUP_REGISTERED, MessageType2.BROADCAST_GROUP_CHANGE -> {
                    HomeMainFragment.mainViewModelOf(fragment).refreshDevices()
                    HomeMainFragment.homeViewModelOf(fragment).loadPairedDeviceName()
                }
                MessageType2.BROADCAST_SUBSCRIPTION_CHANGE -> {
                    HomeMainFragment.homeViewModelOf(fragment).refreshPremiumStatus(true)
                }
                else -> {}
            }
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }
}
