/*
 * Gives the app one place to refresh and read four market quotes, each keyed by a symbol string
 * that is passed unchanged to both PriceApi and PriceCache. Refresh calls go through
 * updatePriceIfNeeded, which runs on the IO dispatcher, asks the cache whether the symbol has
 * expired and only then fetches and stores the result. The getCached and hasCached accessors read
 * PriceCache synchronously and never reach the network, so a screen can show the last stored
 * values with no connection.
 */
package rendaro.ttrview.core.repository

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rendaro.ttrview.core.network.PriceApi
import rendaro.ttrview.core.network.PriceCache
import rendaro.ttrview.core.network.PriceResult

/**
 * Repository for price data management.
 * Handles fetching from API and caching.
 */
class PriceRepository(context: Context) {

    private val api = PriceApi()
    /**
     * Built from the caller's Context; every cached read and write in this class goes through this
     * one instance.
     */
    private val cache = PriceCache(context)

    /**
     * Symbol keys used both for the API request and for the cache entry, so a refresh for a key
     * fills exactly the entry its getters read.
     */
    companion object {
        const val USD = "USD"
        const val WALLEX = "WALLEX"
        const val GOLD_18K = "IR_GOLD_18K"
        const val BRENT = "BRENT_CRUDE_USD"
    }

    // ========== USD ==========
    suspend fun updateUsdPriceIfNeeded(): Boolean = updatePriceIfNeeded(USD)

    fun getCachedUsdPrice(): Long? = cache.getPriceToman(USD)
    fun getCachedUsdLastUpdateAt(): String? = cache.getLastUpdateAt(USD)
    fun getCachedUsdChange24hPercent(): String? = cache.getChange24hPercent(USD)
    fun hasCachedUsdPrice(): Boolean = cache.hasPrice(USD)
    fun getCachedUsdUpdatedAt(): Long = cache.getCacheUpdatedAt(USD)

    // ========== WALLEX ==========
    suspend fun updateWallexPriceIfNeeded(): Boolean = updatePriceIfNeeded(WALLEX)

    fun getCachedWallexPrice(): Long? = cache.getPriceToman(WALLEX)
    fun getCachedWallexLastUpdateAt(): String? = cache.getLastUpdateAt(WALLEX)
    fun getCachedWallexChange24hPercent(): String? = cache.getChange24hPercent(WALLEX)
    fun hasCachedWallexPrice(): Boolean = cache.hasPrice(WALLEX)
    fun getCachedWallexUpdatedAt(): Long = cache.getCacheUpdatedAt(WALLEX)

    // ========== GOLD ==========
    suspend fun updateGoldPriceIfNeeded(): Boolean = updatePriceIfNeeded(GOLD_18K)

    fun getCachedGoldPrice(): Long? = cache.getPriceToman(GOLD_18K)
    fun getCachedGoldLastUpdateAt(): String? = cache.getLastUpdateAt(GOLD_18K)
    fun getCachedGoldChange24hPercent(): String? = cache.getChange24hPercent(GOLD_18K)
    fun hasCachedGoldPrice(): Boolean = cache.hasPrice(GOLD_18K)
    fun getCachedGoldUpdatedAt(): Long = cache.getCacheUpdatedAt(GOLD_18K)

    // ========== BRENT ==========
    suspend fun updateBrentPriceIfNeeded(): Boolean = updatePriceIfNeeded(BRENT)

    /**
     * Brent is the only symbol whose USD price is exposed here; the other sections read only the
     * toman value.
     */
    fun getCachedBrentPriceUsd(): Double? = cache.getPriceUsd(BRENT)
    fun getCachedBrentPriceToman(): Long? = cache.getPriceToman(BRENT)
    fun getCachedBrentLastUpdateAt(): String? = cache.getLastUpdateAt(BRENT)
    fun getCachedBrentChange24hPercent(): String? = cache.getChange24hPercent(BRENT)
    fun hasCachedBrentPrice(): Boolean = cache.hasPrice(BRENT)
    fun getCachedBrentUpdatedAt(): Long = cache.getCacheUpdatedAt(BRENT)

    // ========== GENERIC ==========
    private suspend fun updatePriceIfNeeded(symbol: String): Boolean = withContext(Dispatchers.IO) {
        // Returns true only when a fresh result was saved; false means the cache was still valid
        // or the fetch gave nothing, and in both cases the stored entry is left as it is.
        if (!cache.isCacheExpired(symbol)) return@withContext false

        // A null result ends the update without writing anything to the cache.
        val result = api.getPrice(symbol) ?: return@withContext false

        cache.savePrice(
            symbol = symbol,
            priceToman = result.priceToman,
            priceUsd = result.priceUsd,
            lastUpdateAt = result.lastUpdateAt,
            change24hPercent = result.change24hPercent
        )

        true
    }

    /**
     * Fetches straight from the API on the IO dispatcher, with no expiry check and without saving
     * the result to the cache.
     */
    suspend fun getPrice(symbol: String): PriceResult? = withContext(Dispatchers.IO) {
        api.getPrice(symbol)
    }

}
