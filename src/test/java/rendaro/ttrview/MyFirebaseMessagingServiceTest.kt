/*
 * Feeds MyFirebaseMessagingService hand-built notification messages and reads back what it posted
 * through Robolectric's NotificationManager shadow. A message with a body must become one
 * notification on the ttrview_notifications channel. One without a body must post nothing, and a
 * missing title must fall back to the default.
 */
package rendaro.ttrview

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {

    /**
     * Each call creates a fresh service. The title and body go in as gcm.n.* keys of the bundle
     * that RemoteMessage wraps.
     */
    private fun receive(vararg notification: Pair<String, String>): NotificationManager {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        val bundle = Bundle().apply {
            putString("gcm.n.e", "1")
            notification.forEach { (key, value) -> putString(key, value) }
        }
        service.onMessageReceived(RemoteMessage(bundle))
        return service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    @Test
    fun messageWithBodyIsShownOnTheAppChannel() {
        val posted = shadowOf(receive("gcm.n.title" to "Gold", "gcm.n.body" to "Up 2%")).allNotifications
        assertEquals(1, posted.size)
        assertEquals("ttrview_notifications", posted[0].channelId)
        assertEquals("Gold", posted[0].extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Up 2%", posted[0].extras.getString(NotificationCompat.EXTRA_TEXT))
    }

    @Test
    fun messageWithoutBodyShowsNothingAndTitleDefaults() {
        assertEquals(0, shadowOf(receive("gcm.n.title" to "Gold")).allNotifications.size)
        // The bodiless message above posted nothing, so single() sees only this untitled one.
        val untitled = shadowOf(receive("gcm.n.body" to "Up 2%")).allNotifications
        assertEquals("TetherView", untitled.single().extras.getString(NotificationCompat.EXTRA_TITLE))
    }
}
