/*
 * Drives MainActivity through Robolectric from a launcher start: online it must load PriceApi.site
 * with JavaScript on, offline it must hand over to OfflineActivity and finish, a pull-down must
 * reload the page, and the page's Android bridge must share through a chooser. The @Before hook
 * turns internet on for every test, so a test that needs it off switches it off itself before
 * launching.
 */
package rendaro.ttrview

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rendaro.ttrview.core.network.PriceApi
import rendaro.ttrview.ui.offline.OfflineActivity

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun online() = setInternet(true)

    @Test
    fun onlineLaunchLoadsTheSiteWithJavaScript() {
        val activity = launchApp()
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals(PriceApi.site, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun offlineLaunchOpensTheOfflineScreen() {
        // This must come before launchApp, because MainActivity checks connectivity in onCreate.
        setInternet(false)
        val activity = launchApp()
        assertEquals(OfflineActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    /**
     * Each event uses the same down and event time, and no meta state.
     */
    private fun event(action: Int, x: Float, y: Float): MotionEvent =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)

    @Test
    fun pullDownAtTopReloadsOnlyOnMostlyVerticalDownwardDrag() {
        val activity = launchApp()
        val layout = activity.findViewById<VerticalSwipeRefreshLayout>(R.id.swipeRefresh)
        // Runs one whole gesture and returns only the move's intercept decision. The closing
        // ACTION_UP ends the gesture, so the next call starts fresh.
        fun intercepts(dx: Float, dy: Float): Boolean {
            layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100f, 100f))
            val moved = layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100f + dx, 100f + dy))
            layout.onInterceptTouchEvent(event(MotionEvent.ACTION_UP, 100f + dx, 100f + dy))
            return moved
        }
        // Each drag starts from (100, 100). Moving 20 right and 40 down is too sideways, and 10
        // right and 40 up goes the wrong way. Moving 10 right and 40 down is taken.
        assertFalse(intercepts(20f, 40f))
        assertFalse(intercepts(10f, -40f))
        assertTrue(intercepts(10f, 40f))

        // A full pull through dispatchTouchEvent. The first move matches the accepted drag, and
        // the second carries the pull 500 px below the start. Releasing there must leave the
        // layout refreshing.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100f, 100f))
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110f, 140f))
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110f, 600f))
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 110f, 600f))
        assertTrue(layout.isRefreshing)
        // The spinner's animation end, which Robolectric does not draw, calls the listener.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // MainActivity's listener reloads the WebView once and clears the spinner itself.
        assertEquals(1, shadowOf(activity.findViewById<WebView>(R.id.webView)).reloadInvocations)
        assertFalse(layout.isRefreshing)
    }

    @Test
    fun pageShareOpensAChooserAroundTheText() {
        val activity = launchApp()
        val page = shadowOf(activity.findViewById<WebView>(R.id.webView)).getJavascriptInterface("Android")
        (page as WebAppInterface).share("T", "text", "https://x")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT))
        // The text and the URL arrive in one extra, joined by a newline.
        assertEquals("text\nhttps://x", send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
