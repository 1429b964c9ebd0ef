package rendaro.ttrview

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rendaro.ttrview.ui.offline.OfflineActivity

/**
 * Starts the app in its host, Robolectric, as the README's start command says: launches it online
 * and prints the page it loaded once the prices are fetched, then launches it offline and prints
 * the offline screen. A start, not a test: its name keeps it out of `mvn verify`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        setInternet(true)
        val main = launchApp()
        println("prices fetched: ${awaitPrices()}")
        println("page: ${shadowOf(main.findViewById<WebView>(R.id.webView)).lastLoadedUrl}")

        setInternet(false)
        val offline = Robolectric.buildActivity(OfflineActivity::class.java, shadowOf(launchApp()).nextStartedActivity)
        printTexts(offline.setup().get().window.decorView)
    }

    private fun printTexts(view: View) {
        if (view is TextView) println("${view.resources.getResourceEntryName(view.id)}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
