/*
 * Feeds MessagingService messages the way FCM would and checks what it posts: a message with a
 * notification part is posted on the Message channel, opens MessageActivity and falls back to a
 * default title and text, while every message, with or without one, is broadcast with
 * INTENT_ACTION.
 */
package com.galbeza.schooldigital

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.galbeza.schooldigital.fcm.MessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager
        get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(notificationManager).allNotifications

    /** Does FCM's part: hands the service a message built from the keys that FCM delivers. */
    private fun push(vararg keys: Pair<String, String>) {
        // Every message gets a from key; the given keys are added next to it.
        val bundle = Bundle()
        bundle.putString("from", "school")
        keys.forEach { bundle.putString(it.first, it.second) }
        Robolectric.setupService(MessagingService::class.java).onMessageReceived(RemoteMessage(bundle))
    }

    private fun Notification.text() =
        extras.getString(Notification.EXTRA_TITLE) + " | " + extras.getString(Notification.EXTRA_TEXT)

    @Test
    fun notificationPayloadIsPostedAndOpensMessages() {
        // gcm.n.e set to 1 marks a notification payload, whose title and body come from
        // gcm.n.title and gcm.n.body.
        push("gcm.n.e" to "1", "gcm.n.title" to "Trip", "gcm.n.body" to "Bring a signed form")
        val notification = notifications.single()
        assertEquals("Trip | Bring a signed form", notification.text())
        assertEquals("Message", notificationManager.getNotificationChannel(notification.channelId)?.id)
        assertEquals(
            MessageActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component?.className
        )

        // A notification with neither title nor body is shown as New Message and Open messages;
        // both pushes broadcast, so the count is 2.
        push("gcm.n.e" to "1")
        assertTrue(notifications.any { it.text() == "New Message | Open messages" })
        assertEquals(2, shadowOf(app).broadcastIntents.count { it.action == MessagingService.INTENT_ACTION })
    }

    @Test
    fun dataOnlyMessageIsBroadcastWithoutNotification() {
        // Without gcm.n.e the message has no notification part, so nothing is posted.
        push("lesson" to "math")
        assertEquals(0, notifications.size)
        assertEquals(MessagingService.INTENT_ACTION, shadowOf(app).broadcastIntents.single().action)
    }
}
