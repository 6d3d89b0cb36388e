/*
 * Checks the notifications posted by the push service and by the expiry reminder, reading them
 * through the shadow NotificationManager. deliver puts string extras into a messaging-event intent
 * and runs one start command on FCMMessageService. remind broadcasts an explicit intent to
 * AlarmReceiver and returns the only posted notification. Assertions cover the title and body
 * text, whether the notification's channel exists, and the intent behind its content
 * PendingIntent.
 */
package th.co.mirilix.formula

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.main.AlarmReceiver
import th.co.mirilix.formula.z_service.FCMMessageService

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * A getter, so each read lists the notifications posted so far.
     */
    private val posted get() = shadowOf(manager).allNotifications

    private fun deliver(vararg extras: Pair<String, String>) {
        val bundle = Bundle().apply { extras.forEach { putString(it.first, it.second) } }
        // startCommand runs with flags 0 and start id 1.
        Robolectric.buildService(FCMMessageService::class.java,
                Intent("com.google.firebase.MESSAGING_EVENT").putExtras(bundle)).create().startCommand(0, 1)
    }

    private fun remind(): Notification {
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java))
        waitUntil { posted.isNotEmpty() }
        // single throws if more than one notification was posted, so the second reminder needs the
        // cancelAll before it.
        return posted.single()
    }

    private fun Notification.text(key: String) = extras.getCharSequence(key)?.toString()

    @Test
    fun pushWithNotificationPartPostsOneThatOpensMain() {
        // The gcm.notification.body key gives the push a notification part; without it, as in the
        // data-only test, nothing is posted.
        deliver("from" to "sender1", "gcm.notification.body" to "New issue out", "issue" to "201905")
        val n = posted.single()
        assertEquals("New issue out", n.text(Notification.EXTRA_TEXT))
        assertNotNull(manager.getNotificationChannel(n.channelId))
        // savedIntent is the intent wrapped in the notification's content PendingIntent.
        val opens = shadowOf(n.contentIntent).savedIntent
        assertEquals(Activity_Main::class.java.name, opens.component!!.className)
    }

    @Test
    fun dataOnlyPushPostsNothing() {
        deliver("from" to "sender1", "issue" to "201905")
        assertTrue(posted.isEmpty())
    }

    @Test
    fun reminderUsesDefaultsThenStoredTexts() {
        // With no stored texts the reminder uses its default title, body and checkout link.
        var n = remind()
        assertEquals("Package will expire", n.text(Notification.EXTRA_TITLE))
        assertEquals("The next 2 months the package will expire", n.text(Notification.EXTRA_TEXT))
        assertEquals("https://www.checkout.example/", shadowOf(n.contentIntent).savedIntent.dataString)
        assertNotNull(manager.getNotificationChannel(n.channelId))

        // commit writes the preferences synchronously, so the next reminder reads the stored
        // title, body and checkout link.
        app.getSharedPreferences(app.getString(R.string.CONFIG_USER), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.KEYWORD_TITLE_EXPIRED), "Renew soon")
                .putString(app.getString(R.string.KEYWORD_DETAIL_EXPIRED), "Your package ends in May")
                .putString(app.getString(R.string.KEYWORD_CHECKOUT), "https://pay.example/renew?u=1")
                .commit()
        manager.cancelAll()
        n = remind()
        assertEquals("Renew soon", n.text(Notification.EXTRA_TITLE))
        assertEquals("Your package ends in May", n.text(Notification.EXTRA_TEXT))
        val opens = shadowOf(n.contentIntent).savedIntent
        // The reminder opens the stored checkout link as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, opens.action)
        assertEquals("https://pay.example/renew?u=1", opens.dataString)
    }
}
