/*
 * Keeps the last fetched price fields for each symbol in private shared preferences, under keys
 * made from the lowercased symbol plus a field suffix. Each save also stores its time, so callers
 * can treat entries older than one hour as expired. Saves are applied asynchronously. The USD
 * helpers are the same calls fixed to the USD symbol, with no dollar price.
 */
package rendaro.ttrview.core.network

import android.content.Context

class PriceCache(context: Context) {

    companion object {
        /**
         * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
         */
        private const val CACHE_DURATION = 60 * 60 * 1000L // 1 ساعت
    }

    private val preferences =
        context.getSharedPreferences("price_cache", Context.MODE_PRIVATE)

    fun savePrice(
        symbol: String,
        priceToman: Long?,
        priceUsd: Double?,
        lastUpdateAt: String,
        change24hPercent: String
    ) {
        // Lowercasing makes USD and usd share the same entries.
        val key = symbol.lowercase()

        preferences.edit()
            .apply {
                // A null price writes nothing, so a value saved earlier for that field stays.
                priceToman?.let {
                    putLong("${key}_price_toman", it)
                }
                priceUsd?.let {
                    putString("${key}_price_usd", it.toString())
                }
            }
            .putString("${key}_last_update_at", lastUpdateAt)
            .putString("${key}_change_24h_percent", change24hPercent)
            .putLong("${key}_cache_updated_at", System.currentTimeMillis())
            .apply()
    }

    fun hasPrice(symbol: String): Boolean {
        val key = symbol.lowercase()
        return preferences.contains("${key}_price_toman") ||
            preferences.contains("${key}_price_usd")
    }

    fun getPriceToman(symbol: String): Long? {
        val key = symbol.lowercase()

        // contains is checked first because getLong needs a default, and 0 could be a stored
        // price.
        if (!preferences.contains("${key}_price_toman")) return null

        return preferences.getLong("${key}_price_toman", 0L)
    }

    fun getPriceUsd(symbol: String): Double? {
        val key = symbol.lowercase()

        return preferences.getString("${key}_price_usd", null)?.toDoubleOrNull()
    }

    fun getLastUpdateAt(symbol: String): String? {
        return preferences.getString("${symbol.lowercase()}_last_update_at", null)
    }

    fun getChange24hPercent(symbol: String): String? {
        return preferences.getString("${symbol.lowercase()}_change_24h_percent", null)
    }

    fun getCacheUpdatedAt(symbol: String): Long {
        return preferences.getLong("${symbol.lowercase()}_cache_updated_at", 0L)
    }

    fun isCacheExpired(symbol: String): Boolean {
        val lastUpdate = getCacheUpdatedAt(symbol)

        // 0 means no save time is stored, which counts as expired.
        if (lastUpdate == 0L) return true

        // An entry saved 3,600,000 ms ago or more is expired, while one saved 3,599,999 ms ago is
        // still fresh.
        return System.currentTimeMillis() - lastUpdate >= CACHE_DURATION
    }

    // متدهای اختصاصی دلار
    fun saveUsdPrice(
        priceToman: Long,
        lastUpdateAt: String,
        change24hPercent: String
    ) {
        savePrice("USD", priceToman, null, lastUpdateAt, change24hPercent)
    }

    fun hasUsdPrice(): Boolean = hasPrice("USD")

    fun getUsdPrice(): Long? = getPriceToman("USD")

    fun getUsdLastUpdateAt(): String? = getLastUpdateAt("USD")

    fun getUsdChange24hPercent(): String? = getChange24hPercent("USD")

    fun getUsdCacheUpdatedAt(): Long = getCacheUpdatedAt("USD")

    fun isUsdCacheExpired(): Boolean = isCacheExpired("USD")
}
