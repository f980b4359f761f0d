/*
 * Sets up the app's notification channels and builds notifications that share one look: the app
 * icon, a tap action that opens an activity and an end-monitoring action. Construction first
 * registers a channel keyed by the package name, then the fixed default channel, a channel group
 * and four alert channels inside that group; all channel work is skipped below API 26. Service and
 * summary notifications are only built and returned for the caller to post, while showNotification
 * also posts its result under id 0. cancelNotifications clears everything the app has posted.
 */
package cz.talsator.monitoring.helpers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.O
import androidx.core.app.NotificationCompat
import cz.talsator.annie3.R

@Suppress("DEPRECATION")
class NotificationHelper(
    private val context: Context,
    private val notificationManager: NotificationManager,
    appName: String
) {

    /**
     * Name and id of the channel registered first in init. Both must stay declared above init,
     * because property initializers and init blocks run in source order.
     */
    private val channelTitle = "$appName Notifications"
    private val channelId = "${context.applicationInfo.packageName}.default"

    /**
     * Common builder for every notification here: the small icon, a dismissible (not ongoing)
     * state, the content intent, and the end-monitoring action wired to quitServicePendingIntent.
     * When channelId is omitted, the fixed default channel is used, not the package-based one
     * created in init.
     */
    private fun createBaseNotification(
        openActivityPendingIntent: PendingIntent?,
        quitServicePendingIntent: PendingIntent?,
        channelId: String = defaultChannel
    ): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification_annie)
            .setOngoing(false)
            .setContentIntent(openActivityPendingIntent)
            .addAction(
                android.R.drawable.ic_menu_close_clear_cancel,
                context.getString(R.string.end_monitoring),
                quitServicePendingIntent
            )
    }

    /**
     * Registers the group before the channels that point to it. Re-registering an existing channel
     * id only updates its name, so importance changes made here do not reach devices that already
     * hold the channel.
     */
    private fun createNotificationChannels() {
        // Channel classes exist only from API 26. Below that, builders ignore the channel id and
        // setPriority decides how intrusive a notification is.
        if (SDK_INT >= O) {
            notificationManager.createNotificationChannelGroup(
                NotificationChannelGroup(
                    parentGroupKey,
                    context.getString(R.string.notification_channel_group_parent)
                )
            )

            // The default channel sits outside the group and has low importance, matching the
            // service and summary notifications built on it.
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    defaultChannel,
                    context.getString(R.string.notification_channel_default),
                    NotificationManager.IMPORTANCE_LOW
                )
            )

            NotificationChannel(
                parentChannelUnplugged,
                context.getString(R.string.notification_channel_unplugged),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                group = parentGroupKey
                notificationManager.createNotificationChannel(this)
            }
            NotificationChannel(
                parentChannelLowBattery,
                context.getString(R.string.notification_channel_low_battery),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                group = parentGroupKey
                notificationManager.createNotificationChannel(this)
            }
            NotificationChannel(
                parentChannelNoise,
                context.getString(R.string.notification_channel_awake),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                // Only this channel sets public lock-screen visibility, so its content can appear
                // on a locked device.
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                group = parentGroupKey
                notificationManager.createNotificationChannel(this)
            }
            NotificationChannel(
                parentChannelDisconnect,
                context.getString(R.string.notification_channel_disconnected),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                group = parentGroupKey
                notificationManager.createNotificationChannel(this)
            }
        }
    }

    /**
     * Removes every notification this app has posted, including ones posted elsewhere under other
     * ids.
     */
    fun cancelNotifications() {
        notificationManager.cancelAll()
    }

    /**
     * Creates custom notification for service
     *
     * @return builded notification
     */
    fun createServiceNotification(
        openActivityPendingIntent: PendingIntent,
        quitServicePendingIntent: PendingIntent
    ): Notification {
        // Returned without being posted; the caller decides whether to post it or hand it to a
        // service.
        return createBaseNotification(
            openActivityPendingIntent,
            quitServicePendingIntent
        ).setContentTitle(context.getString(R.string.start_title))
            .setContentText(context.getString(R.string.notification_subject_monitored_clone))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory("service")
            .build()
    }

    /**
     * Posts with the fixed id 0, so each call replaces the notification from the previous call
     * instead of stacking. On API 26 and above the channel's importance governs, and priority only
     * matters on older devices.
     */
    fun showNotification(
        contentTitle: String,
        contentText: String,
        bitmap: Bitmap?,
        openActivityPendingIntent: PendingIntent,
        quitServicePendingIntent: PendingIntent,
        channel: String,
        priority: Int = NotificationCompat.PRIORITY_HIGH
    ): Notification {
        val notification = createBaseNotification(
            openActivityPendingIntent,
            quitServicePendingIntent,
            channel
        )
            .setContentTitle(contentTitle)
            .setVisibility(1)
            .setContentText(contentText)
            .setPriority(priority)
            .setLargeIcon(bitmap)
            .setDefaults(3)
            .build()
        notificationManager.notify(0, notification)
        return notification
    }

    /**
     * Built on the default channel and tagged with a group key, so notifications sharing that key
     * can collect under it. Like the service notification, it is returned without being posted.
     */
    fun createSummaryNotification(
        summaryContentText: String,
        openActivityPendingIntent: PendingIntent,
        quitServicePendingIntent: PendingIntent
    ): Notification {
        return createBaseNotification(
            openActivityPendingIntent,
            quitServicePendingIntent
        ).setContentTitle(context.getString(R.string.start_title))
            .setContentText(summaryContentText)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory("service")
            .setGroup(groupChannel)
            .build()
    }

    companion object {
        private const val defaultChannel = "core3_notification_channel"
        private const val parentChannelLowBattery = "parent_channel_low_battery"
        private const val parentChannelNoise = "parent_channel_noise"
        private const val parentChannelDisconnect = "parent_channel_disconnect"
        private const val parentChannelUnplugged = "parent_channel_unplugged"
        private const val parentGroupKey = "parent_channel_group"
        private const val groupChannel = "core3_notification_group_channel"
    }

    init {
        if (SDK_INT >= O) {
            val notificationChannelDefault =
                NotificationChannel(
                    channelId,
                    channelTitle,
                    NotificationManager.IMPORTANCE_LOW
                )
            notificationManager.createNotificationChannel(notificationChannelDefault)
        }
        createNotificationChannels()
    }
}
