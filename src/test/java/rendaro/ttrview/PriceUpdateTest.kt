/*
 * Runs the price fetch against a MockWebServer. A launch must fetch and cache all four symbols,
 * and a second launch within the hour must send nothing. PriceApi must answer null for an HTTP
 * error, success false, missing data or unreadable JSON. The repository must keep a cached price
 * through a failed refresh.
 */
package rendaro.ttrview

import android.content.Context
import android.os.Looper
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rendaro.ttrview.core.network.PriceApi
import rendaro.ttrview.core.repository.PriceRepository

@RunWith(RobolectricTestRunner::class)
class PriceUpdateTest {

    private val server = MockWebServer()

    @Before
    fun startServer() {
        server.start()
        // server.url("/") ends in a slash. Trimming it lets request paths arrive as
        // /api/price/<symbol>, the form the dispatcher strips.
        System.setProperty("ttrview.site", server.url("/").toString().trimEnd('/'))
    }

    @After
    fun stopServer() {
        System.clearProperty("ttrview.site")
        server.shutdown()
    }

    /**
     * The toman and USD values are pasted into the JSON as written, so passing "null" sends JSON
     * null.
     */
    private fun price(toman: String, usd: String, success: Boolean = true) = MockResponse().setBody(
        """{"success":$success,"data":{"symbol":"S","display_name":"N","price_toman":$toman,"price_usd":$usd,""" +
            """"last_update_at":"2024-03-19T21:00:00.000000Z","change_24h_percent":"1.5"}}"""
    )

    @Test
    fun launchCachesTheFourPricesOncePerHour() {
        val tomans = mapOf("USD" to "60000", "WALLEX" to "61000", "IR_GOLD_18K" to "4000000")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val symbol = request.path!!.removePrefix("/api/price/")
                // Brent is the only symbol answered with a USD price and no toman price. The other
                // three get their toman prices from the map.
                return if (symbol == "BRENT_CRUDE_USD") price("null", "82.5") else price(tomans.getValue(symbol), "null")
            }
        }
        setInternet(true)
        launchApp()
        assertTrue(awaitPrices())
        val repository = PriceRepository(RuntimeEnvironment.getApplication())
        assertEquals(60000L, repository.getCachedUsdPrice())
        assertEquals(61000L, repository.getCachedWallexPrice())
        assertEquals(4000000L, repository.getCachedGoldPrice())
        assertEquals(82.5, repository.getCachedBrentPriceUsd()!!, 0.0)
        assertEquals(4, server.requestCount)

        launchApp()
        // The second launch finds every entry fresh. Idling the looper for about 200 ms lets any
        // fetch it did start run and be counted.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(4, server.requestCount)
    }

    @Test
    fun badAnswersGiveNullAndKeepTheCachedPrice() {
        val api = PriceApi()
        listOf(
            price("60000", "null").setResponseCode(500),
            price("60000", "null", success = false),
            MockResponse().setBody("""{"success":true}"""),
            MockResponse().setBody("not json")
        ).forEach {
            server.enqueue(it)
            assertNull(api.getPrice("USD"))
        }
        server.enqueue(price("null", "1.0"))
        // A successful answer whose toman price is null still yields a result, with priceToman
        // null.
        assertNull(api.getPrice("USD")!!.priceToman)

        val app = RuntimeEnvironment.getApplication()
        val repository = PriceRepository(app)
        server.enqueue(price("60000", "null"))
        assertTrue(runBlocking { repository.updateUsdPriceIfNeeded() })
        // Once the entry is over an hour old, a failed fetch leaves it as it was.
        val hourAgo = System.currentTimeMillis() - 3_600_001
        app.getSharedPreferences("price_cache", Context.MODE_PRIVATE).edit().putLong("usd_cache_updated_at", hourAgo).commit()
        server.enqueue(MockResponse().setResponseCode(503))
        assertFalse(runBlocking { repository.updateUsdPriceIfNeeded() })
        // Seven requests: the four bad answers, the null-toman one, the first fetch and the failed
        // refresh.
        assertEquals(7, server.requestCount)
        assertEquals(60000L, repository.getCachedUsdPrice())
    }
}
