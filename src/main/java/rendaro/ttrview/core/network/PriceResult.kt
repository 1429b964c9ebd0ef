/*
 * Holds one parsed price reply; either price may be null when the reply gives none.
 */
package rendaro.ttrview.core.network

data class PriceResult(
    val symbol: String,
    val displayName: String,
    val priceToman: Long?,
    val priceUsd: Double?,
    val lastUpdateAt: String,
    val change24hPercent: String
)
