/*
 * Exposes a share method that page JavaScript can call through the WebView bridge. It sends the
 * text and url on separate lines, with the title as subject, through the system share chooser.
 */
package rendaro.ttrview

import android.app.Activity
import android.content.Intent
import android.webkit.JavascriptInterface

class WebAppInterface(private val activity: Activity) {

    @JavascriptInterface
    fun share(title: String, text: String, url: String) {
        val messageToShare = "$text\n$url"

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, messageToShare)
        }

        val shareIntent = Intent.createChooser(intent, "اشتراک‌گذاری با...")
        activity.startActivity(shareIntent)
    }
}
