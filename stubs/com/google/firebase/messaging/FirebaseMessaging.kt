// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): only the members the app calls.
// No push arrives from outside: a test hands a RemoteMessage (RemoteMessage.Builder) or a token to the
// service's onMessageReceived / onNewToken. The token is a fixed string; topic subscriptions succeed (kept in `topics`).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {
    val token: Task<String> get() = Tasks.forResult(TOKEN)

    /** The topics subscribed to now. */
    val topics = mutableSetOf<String>()

    /**
     * Any topic name is accepted here, where the real client throws IllegalArgumentException for a
     * name outside its allowed format.
     */
    fun subscribeToTopic(topic: String): Task<Void?> = Tasks.forResult<Void?>(null).also { topics += topic }

    fun unsubscribeFromTopic(topic: String): Task<Void?> = Tasks.forResult<Void?>(null).also { topics -= topic }

    companion object {
        const val TOKEN = "stand-in-fcm-token"
        private val instance = FirebaseMessaging()

        @JvmStatic fun getInstance() = instance
    }
}

class RemoteMessage private constructor(val data: Map<String, String>, val messageId: String?) {
    class Builder(to: String) {
        private val data = LinkedHashMap<String, String>()
        private var messageId: String? = null
        fun addData(key: String, value: String) = apply { data[key] = value }
        fun setMessageId(messageId: String) = apply { this.messageId = messageId }
        fun build() = RemoteMessage(data, messageId)
    }

    override fun toString() = "RemoteMessage(messageId=$messageId, data=$data)"
}

open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(msg: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
