/*
 * Robolectric tests of TempMailMessagingService. A data push for the shown inbox must list new
 * mail at once and post a notification; a push while notifications are off must post nothing; and
 * a new messaging token must be stored. Pushes are built as RemoteMessage objects and passed
 * straight to onMessageReceived.
 */
package com.example.tempmail

import android.app.Notification
import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {
    /**
     * Each use builds and creates a new service instance.
     */
    private val service get() = Robolectric.buildService(TempMailMessagingService::class.java).create().get()
    /**
     * Every notification posted through NotificationManager, as recorded by Robolectric.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun push(inboxToken: String) = service.onMessageReceived(
        RemoteMessage.Builder("x@fcm.googleapis.com").addData("inbox_token", inboxToken)
            .addData("title", "New email").addData("body", "You have mail").build()
    )

    @Test
    fun pushForTheShownInboxListsNewMailAtOnceAndNotifies() {
        // A 600 s interval keeps auto-refresh from listing the mail during the test, so its
        // appearance comes from the push.
        launchApp { setRefreshInterval(600) }
        compose.awaitText("@tempmail.test", substring = true)
        Backend.default.deliver(stored { inboxAddressFlow }!!, "Pushed mail")
        push(stored { inboxTokenFlow }!!)
        compose.awaitText("Pushed mail")
        assertEquals("New email", notifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun noNotificationWhileDisabledAndANewTokenIsStored() {
        // Only the host is prepared; the service needs no activity.
        startHost { setNotificationsEnabled(false) }
        push("any")
        assertTrue(notifications.isEmpty())
        service.onNewToken("fcm-token-1")
        assertEquals("fcm-token-1", stored { fcmTokenFlow })
    }
}
