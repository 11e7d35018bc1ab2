/*
 * Receives Firebase Cloud Messaging callbacks, keeping each new registration token in preferences
 * and turning each incoming message into a system notification. onMessageReceived takes the title
 * and body from the notification part and the link, campaign and player values from the data map.
 * sendNotification puts these into an Intent for MainActivity and wraps it in a PendingIntent
 * whose flags depend on the Android version. The notification is posted through
 * NotificationManager after creating its channel on 8.0 and above, or through
 * NotificationManagerCompat below that.
 */
package com.lorsalin.fisher.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lorsalin.fisher.R
import com.lorsalin.fisher.ui.MainActivity
import com.pixplicity.easyprefs.library.Prefs

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "MyFirebaseMsgService"
    }

    override fun onNewToken(token: String) {
        // Called when a token is issued or replaced, so the newest value overwrites the previous
        // one under the fcm_token key.
        Prefs.putString("fcm_token", token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Получаем заголовок.
        val title = remoteMessage.notification?.title

        // Получаем тело пуша.
        val body = remoteMessage.notification?.body

        // Получем ссылку для перехода в Веб.
        var link = remoteMessage.data["linkurl"]
        // The linkurl key wins, and link is used only when linkurl is absent, so a message
        // carrying both opens the linkurl value.
        if (link == null) {
            link = remoteMessage.data["link"]
        }
        // Получем campaign.
        val campaign = remoteMessage.data["campaignUUID"]
        // Получем player.
        val player = remoteMessage.data["playerUUID"]

        // Data-only messages have no notification part, so their title and body arrive as null and
        // are shown as empty strings.
        sendNotification(title.orEmpty(), body.orEmpty(), link, campaign, player)
    }

    /**
     * pushId is the current time in milliseconds cut to its low 32 bits by toInt, so it may be
     * negative. It is both the notification id and the PendingIntent request code, so pushes
     * arriving milliseconds apart get separate notifications and separate PendingIntents, and
     * FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier one.
     */
    private fun sendNotification(
        title: String,
        message: String,
        link: String?,
        campaign: String?,
        player: String?
    ) {
        // Идентификатор канала.
        val channelId = getString(R.string.default_notification_channel_id)
        // PushId.
        val pushId = System.currentTimeMillis().toInt()
        // Флаги.
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Intent для обработки уведомления.
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task and hands
        // it these extras through onNewIntent instead of creating a second instance.
        intent.flags = flags
        intent.putExtra("extra_link", link)
        intent.putExtra("extra_campaign", campaign)
        intent.putExtra("extra_player", player)
        // PendingIntent.
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            getNotificationPendingIntent(intent, pushId)
        } else {
            getNotificationPendingIntentPreS(intent, pushId)
        }
        // Формируем уведомление.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_stat_name)
            .setColor(ContextCompat.getColor(this, R.color.mainColor))
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
        // On 8.0 and above a notification on a missing channel is not shown, so the channel is
        // created first. Repeating the call with the same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Начиная с версии Android 8+ необходимо создать NotificationChannel.
            val channel =
                NotificationChannel(channelId, "Default channel", NotificationManager.IMPORTANCE_DEFAULT)
            // Создаём канал.
            notificationManager.createNotificationChannel(channel)
            // Отображаем уведомление.
            notificationManager.notify(pushId, notificationBuilder.build())
        } else {
            val notificationManagerCompat = NotificationManagerCompat.from(this)
            // Отображаем уведомление.
            notificationManagerCompat.notify(pushId, notificationBuilder.build())
        }
    }

    /**
     * From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added and
     * the extras stay as built.
     */
    private fun getNotificationPendingIntent(intent: Intent, pushId: Int): PendingIntent {
        // Для версий от 12 и выше помечаем PendingIntent как immutable.
        return PendingIntent.getActivity(
            this,
            pushId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun getNotificationPendingIntentPreS(intent: Intent, pushId: Int): PendingIntent {
        // Для версий ниже 12 флаг изменяемости не указываем.
        return PendingIntent.getActivity(
            this,
            pushId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
