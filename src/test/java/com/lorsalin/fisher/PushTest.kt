/*
 * Checks MyFirebaseMessagingService. A message with a notification title and body posts one
 * notification on the default channel, with the app's icon and colour. Tapping it opens
 * MainActivity with linkurl, campaignUUID and playerUUID as its extras. A new token is stored in
 * Prefs under fcm_token.
 */
package com.lorsalin.fisher

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import com.lorsalin.fisher.push.MyFirebaseMessagingService
import com.lorsalin.fisher.ui.MainActivity
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {
    /**
     * Built through Robolectric so the service's onCreate has run before any message is handed to
     * it.
     */
    private val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()

    @Test
    fun messageShowsNotificationThatOpensMainWithPushData() {
        val data = Bundle()
        data.putString("gcm.n.e", "1")
        data.putString("gcm.n.title", "Sale")
        data.putString("gcm.n.body", "Half price today")
        // Both link and linkurl are sent, and the assertions below expect the notification to
        // carry linkurl.
        data.putString("link", "https://example.com/old")
        data.putString("linkurl", "https://example.com/promo")
        data.putString("campaignUUID", "c-5")
        data.putString("playerUUID", "p-5")
        service.onMessageReceived(RemoteMessage(data))

        // single fails unless exactly one notification was posted.
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Half price today", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(app.getString(R.string.default_notification_channel_id), shown.channelId)
        assertEquals(R.drawable.ic_stat_name, shown.smallIcon.resId)
        assertEquals(ContextCompat.getColor(app, R.color.mainColor), shown.color)
        // savedIntent is the Intent that the notification's PendingIntent wraps.
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component?.className)
        assertEquals("https://example.com/promo", opens.getStringExtra("extra_link"))
        assertEquals("c-5", opens.getStringExtra("extra_campaign"))
        assertEquals("p-5", opens.getStringExtra("extra_player"))
    }

    @Test
    fun newTokenIsKeptWhereInitPushReadsIt() {
        service.onNewToken("token-6")
        assertEquals("token-6", Prefs.getString("fcm_token", null))
    }
}
