package rendaro.ttrview

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import rendaro.ttrview.core.network.NetworkUtils
import rendaro.ttrview.core.network.PriceApi
import rendaro.ttrview.core.repository.PriceRepository
import rendaro.ttrview.ui.offline.OfflineActivity

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a connection the cached prices are shown instead of the site.
        if (!NetworkUtils.isInternetAvailable(this)) {
            startActivity(Intent(this, OfflineActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_main)

        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Links stay inside the app instead of opening a browser.
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(WebAppInterface(this), "Android")

        val swipeRefresh = findViewById<VerticalSwipeRefreshLayout>(R.id.swipeRefresh)
        swipeRefresh.setOnRefreshListener {
            webView.reload()
            swipeRefresh.isRefreshing = false
        }

        webView.loadUrl(PriceApi.site)

        // Each symbol is fetched only when its cached entry is over an hour old.
        val priceRepository = PriceRepository(this)
        lifecycleScope.launch {
            priceRepository.updateUsdPriceIfNeeded()
            priceRepository.updateWallexPriceIfNeeded()
            priceRepository.updateGoldPriceIfNeeded()
            priceRepository.updateBrentPriceIfNeeded()
        }
    }
}
