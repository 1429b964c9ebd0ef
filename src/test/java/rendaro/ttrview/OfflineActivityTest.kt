/*
 * Checks OfflineActivity as an offline launch opens it: cached prices and their last-update lines,
 * placeholders for symbols with no cache or an unusable timestamp, the retry button and the double
 * back press to leave. Prices are written into PriceCache before the screen is built, so they are
 * in place when it starts.
 */
package rendaro.ttrview

import android.app.Activity
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import rendaro.ttrview.core.network.PriceCache
import rendaro.ttrview.ui.offline.OfflineActivity
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OfflineActivityTest {

    private val none = "قیمتی در کش ثبت نشده"
    private val noUpdate = "آخرین بروزرسانی: —"

    private fun cache(symbol: String, toman: Long?, usd: Double?, lastUpdateAt: String) =
        PriceCache(RuntimeEnvironment.getApplication()).savePrice(symbol, toman, usd, lastUpdateAt, "0")

    /** An offline launch, as the app opens this screen. */
    private fun openOfflineScreen(): Activity {
        setInternet(false)
        // MainActivity starts this screen and finishes when offline. The intent it sent is
        // replayed into a fresh OfflineActivity.
        val intent = shadowOf(launchApp()).nextStartedActivity
        return Robolectric.buildActivity(OfflineActivity::class.java, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsCachedPricesAndPlaceholders() {
        // 2024-03-19 21:00 UTC plus Tehran's 3:30 is 00:30 on 20 March, the first day of Jalali
        // 1403, as the expected line shows. The toman price is grouped by thousands, so 1234567
        // shows as 1,234,567.
        cache("WALLEX", 1234567, null, "2024-03-19T21:00:00.000000Z")
        // A price with only a USD value shows in dollars with two decimals, so 82.456 rounds to
        // 82.46.
        cache("BRENT_CRUDE_USD", null, 82.456, "2024-03-19T21:00:00.000000Z")
        val screen = openOfflineScreen()
        assertEquals("1,234,567 تومان", screen.text(R.id.tetherPrice))
        assertEquals("آخرین بروزرسانی: 1403-01-01 | 00:30", screen.text(R.id.tetherLastUpdate))
        assertEquals("$ 82.46", screen.text(R.id.brentPrice))
        assertEquals(none, screen.text(R.id.dollarPrice))
        assertEquals(noUpdate, screen.text(R.id.dollarLastUpdate))
        assertEquals(none, screen.text(R.id.goldPrice))
    }

    @Test
    fun lastUpdateLineRules() {
        // A blank timestamp and one not in ISO instant form both give the placeholder line.
        cache("WALLEX", 1, null, " ")
        cache("USD", 1, null, "2024-03-19 21:00")
        // Tehran is 3:30 ahead of UTC: the last minute of Jalali 1403 (a leap year) and the first of 1404.
        cache("IR_GOLD_18K", 1, null, "2025-03-20T20:29:59.999999Z")
        cache("BRENT_CRUDE_USD", null, 1.0, "2025-03-20T20:30:00.000000Z")
        val screen = openOfflineScreen()
        assertEquals(noUpdate, screen.text(R.id.tetherLastUpdate))
        assertEquals(noUpdate, screen.text(R.id.dollarLastUpdate))
        // Seconds are dropped, so 23:59:59.999999 shows as 23:59.
        assertEquals("آخرین بروزرسانی: 1403-12-30 | 23:59", screen.text(R.id.goldLastUpdate))
        assertEquals("آخرین بروزرسانی: 1404-01-01 | 00:00", screen.text(R.id.brentLastUpdate))
    }

    @Test
    fun retryGoesBackOnlyWhenOnline() {
        // While still offline, the click only shows a toast and the screen stays.
        val screen = openOfflineScreen()
        screen.findViewById<TextView>(R.id.retryButton).performClick()
        assertEquals("هنوز اتصال اینترنت برقرار نیست", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        setInternet(true)
        screen.findViewById<TextView>(R.id.retryButton).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun secondBackPressWithinOneAndAHalfSecondsLeaves() {
        val screen = openOfflineScreen() as OfflineActivity
        // The first press, 10 s on, only warns. The second comes 1 s later, inside the 1.5 s
        // window, and finishes the screen.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10))
        screen.onBackPressedDispatcher.onBackPressed()
        assertEquals("برای خروج دوباره بازگردید", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
