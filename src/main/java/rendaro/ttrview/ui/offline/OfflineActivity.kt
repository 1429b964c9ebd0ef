/*
 * Shows the last cached prices for tether, dollar, gold and Brent when there is no connection, and
 * lets the user retry or leave. onCreate builds a PriceRepository, fills the price views from its
 * cache-only getters, then wires the retry button and the back handler. Stored timestamps are read
 * as UTC, shifted to Tehran time and passed through gregorianToJalali before display. Retry opens
 * MainActivity only when NetworkUtils reports internet, and back needs two presses within 1500 ms
 * to close the task.
 */
package rendaro.ttrview.ui.offline

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale
import rendaro.ttrview.MainActivity
import rendaro.ttrview.R
import rendaro.ttrview.core.network.NetworkUtils
import rendaro.ttrview.core.repository.PriceRepository

class OfflineActivity : AppCompatActivity() {

    /**
     * Elapsed-realtime milliseconds of the last back press that showed the exit toast; 0 means
     * none yet.
     */
    private var lastBackPressedTime = 0L
    private lateinit var priceRepository: PriceRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)

        // Must be assigned before showCachedPrices runs, since that method reads it and the field
        // is lateinit.
        priceRepository = PriceRepository(this)
        showCachedPrices()

        val retryButton = findViewById<Button>(R.id.retryButton)
        retryButton.setOnClickListener {
            if (NetworkUtils.isInternetAvailable(this)) {
                // Finishing here drops this screen, so it is not left behind MainActivity.
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                Toast.makeText(this, "هنوز اتصال اینترنت برقرار نیست", Toast.LENGTH_SHORT).show()
            }
        }

        setupBackButton()
    }

    /**
     * Each of the four blocks shows the formatted price and its update time, or the no-cache text
     * and a dash when the price is null; a missing timestamp alone still shows the price with a
     * dash time.
     */
    private fun showCachedPrices() {
        // Tether
        val tetherPrice = findViewById<TextView>(R.id.tetherPrice)
        val tetherLastUpdate = findViewById<TextView>(R.id.tetherLastUpdate)
        // The tether row is filled from the WALLEX symbol.
        val cachedWallexPrice = priceRepository.getCachedWallexPrice()
        val cachedWallexLastUpdateAt = priceRepository.getCachedWallexLastUpdateAt()
        if (cachedWallexPrice != null) {
            tetherPrice.text = formatToman(cachedWallexPrice)
            tetherLastUpdate.text = formatLastUpdate(cachedWallexLastUpdateAt)
        } else {
            tetherPrice.text = "قیمتی در کش ثبت نشده"
            tetherLastUpdate.text = "آخرین بروزرسانی: —"
        }

        // Dollar
        val dollarPrice = findViewById<TextView>(R.id.dollarPrice)
        val dollarLastUpdate = findViewById<TextView>(R.id.dollarLastUpdate)
        val cachedUsdPrice = priceRepository.getCachedUsdPrice()
        val cachedUsdLastUpdateAt = priceRepository.getCachedUsdLastUpdateAt()
        if (cachedUsdPrice != null) {
            dollarPrice.text = formatToman(cachedUsdPrice)
            dollarLastUpdate.text = formatLastUpdate(cachedUsdLastUpdateAt)
        } else {
            dollarPrice.text = "قیمتی در کش ثبت نشده"
            dollarLastUpdate.text = "آخرین بروزرسانی: —"
        }

        // Gold
        val goldPrice = findViewById<TextView>(R.id.goldPrice)
        val goldLastUpdate = findViewById<TextView>(R.id.goldLastUpdate)
        val cachedGoldPrice = priceRepository.getCachedGoldPrice()
        val cachedGoldLastUpdateAt = priceRepository.getCachedGoldLastUpdateAt()
        if (cachedGoldPrice != null) {
            goldPrice.text = formatToman(cachedGoldPrice)
            goldLastUpdate.text = formatLastUpdate(cachedGoldLastUpdateAt)
        } else {
            goldPrice.text = "قیمتی در کش ثبت نشده"
            goldLastUpdate.text = "آخرین بروزرسانی: —"
        }

        // Brent
        val brentPrice = findViewById<TextView>(R.id.brentPrice)
        val brentLastUpdate = findViewById<TextView>(R.id.brentLastUpdate)
        // Brent is shown from its USD value through formatUsd, not in toman like the other rows.
        val cachedBrentPrice = priceRepository.getCachedBrentPriceUsd()
        val cachedBrentLastUpdateAt = priceRepository.getCachedBrentLastUpdateAt()
        if (cachedBrentPrice != null) {
            brentPrice.text = formatUsd(cachedBrentPrice)
            brentLastUpdate.text = formatLastUpdate(cachedBrentLastUpdateAt)
        } else {
            brentPrice.text = "قیمتی در کش ثبت نشده"
            brentLastUpdate.text = "آخرین بروزرسانی: —"
        }
    }

    /**
     * Groups thousands with commas under Locale.US, e.g. 1234567 becomes 1,234,567 followed by the
     * toman label.
     */
    private fun formatToman(price: Long): String {
        return String.format(Locale.US, "%,d تومان", price)
    }

    private fun formatUsd(price: Double): String {
        // Rounds to two decimals, e.g. 82.456 gives $ 82.46.
        return String.format(Locale.US, "$ %.2f", price)
    }

    /**
     * Null, blank or unparseable input all yield the dash text instead of throwing.
     */
    private fun formatLastUpdate(value: String?): String {
        if (value.isNullOrBlank()) return "آخرین بروزرسانی: —"
        return try {
            // Expects exactly six fraction digits and a literal Z; any other shape throws and
            // falls to the catch.
            val fmt = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", java.util.Locale.US)
            // The parsed local date-time is taken as UTC to produce an instant.
            val date = java.util.Date.from(java.time.LocalDateTime.parse(value, fmt).toInstant(java.time.ZoneOffset.UTC))

            val tehran = java.util.TimeZone.getTimeZone("Asia/Tehran")
            // Fields are read in Tehran time, so both the converted date and the hour and minute
            // follow that zone.
            val cal = java.util.Calendar.getInstance(tehran).apply { time = date }

            val year = cal.get(java.util.Calendar.YEAR)
            // Calendar months are zero-based, hence +1 to give gregorianToJalali the 1-based month
            // it expects.
            val month = cal.get(java.util.Calendar.MONTH) + 1
            val day = cal.get(java.util.Calendar.DAY_OF_MONTH)
            val hour = cal.get(java.util.Calendar.HOUR_OF_DAY)
            val minute = cal.get(java.util.Calendar.MINUTE)

            val jl = gregorianToJalali(year, month, day)
            val jYear = jl[0]
            val jMonth = jl[1]
            val jDay = jl[2]

            String.format(java.util.Locale.US, "آخرین بروزرسانی: %04d-%02d-%02d | %02d:%02d", jYear, jMonth, jDay, hour, minute)
        } catch (e: Exception) {
            "آخرین بروزرسانی: —"
        }
    }

    /**
     * Turns a Gregorian year, 1-based month and day into year, 1-based month and day by building a
     * day count, reducing it by fixed period lengths into a year, then walking the jdm month
     * lengths.
     */
    private fun gregorianToJalali(gy: Int, gm: Int, gd: Int): IntArray {
        val gdm = intArrayOf(31,28,31,30,31,30,31,31,30,31,30,31)
        val jdm = intArrayOf(31,31,31,31,31,31,30,30,30,30,30,29)
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365*gy + ((gy2+3)/4) - ((gy2+99)/100) + ((gy2+399)/400) + gd
        // Adds the full lengths of the months before gm.
        for (i in 0 until gm-1) days += gdm[i]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += ((days - 1) / 365)
            days = (days - 1) % 365
        }
        var jm = 0
        var dayRemaining = days
        // Stops at index 11 so any leftover days land in the last month instead of reading past
        // the table.
        while (jm < 11 && dayRemaining >= jdm[jm]) {
            dayRemaining -= jdm[jm]
            jm++
        }
        // Remaining days are zero-based, so +1 gives the day of month.
        val jd = dayRemaining + 1
        return intArrayOf(jy, jm + 1, jd)
    }

    private fun setupBackButton() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val now = SystemClock.elapsedRealtime()

                // Example: a press at 10000 ms stores the time and toasts; a second press at 11200
                // ms is 1200 ms later, under 1500, so finishAffinity closes this activity and
                // those below it with the same affinity.
                if (now - lastBackPressedTime < 1500) {
                    finishAffinity()
                } else {
                    // A slow press restarts the window from the latest press rather than the
                    // first.
                    lastBackPressedTime = now
                    Toast.makeText(
                        this@OfflineActivity,
                        "برای خروج دوباره بازگردید",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }
}
