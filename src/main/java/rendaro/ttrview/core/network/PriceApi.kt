/*
 * Fetches one symbol's price from the price site with a blocking HTTP GET and turns the JSON reply
 * into a PriceResult, or null on any failure. A reply counts only when the status is successful,
 * success is true and a data object is present.
 */
package rendaro.ttrview.core.network

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

class PriceApi {

    companion object {
        /**
         * The price site; the system property ttrview.site points it at another server.
         */
        val site: String
            get() = System.getProperty("ttrview.site", "https://app.quoteboard.example")
    }

    private val client = OkHttpClient()

    fun getPrice(symbol: String): PriceResult? {
        val endpoint = "$site/api/price/$symbol"

        val request = Request.Builder()
            .url(endpoint)
            .get()
            .build()

        return try {
            // execute blocks the calling thread, so this cannot run on Android's main thread; use
            // closes the response on every path.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return null

                val bodyString = response.body?.string() ?: return null
                val json = JSONObject(bodyString)

                if (!json.optBoolean("success", false)) return null

                val data = json.optJSONObject("data") ?: return null

                // isNull is checked first so that missing or JSON-null prices become null rather
                // than the opt defaults of 0 or NaN.
                val priceToman = if (data.isNull("price_toman")) null else data.optLong("price_toman")
                val priceUsd = if (data.isNull("price_usd")) null else data.optDouble("price_usd")

                PriceResult(
                    symbol = data.optString("symbol"),
                    displayName = data.optString("display_name"),
                    priceToman = priceToman,
                    priceUsd = priceUsd,
                    lastUpdateAt = data.optString("last_update_at"),
                    change24hPercent = data.optString("change_24h_percent")
                )
            }
        } catch (e: Exception) {
            // Network, parsing and other exceptions are logged and reported as null, like any
            // other failure.
            e.printStackTrace()
            null
        }
    }
}
