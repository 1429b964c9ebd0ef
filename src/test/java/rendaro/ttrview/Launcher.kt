package rendaro.ttrview

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import rendaro.ttrview.core.repository.PriceRepository

/** Starts the app as Android's launcher does: the manifest's MAIN/LAUNCHER activity. */
fun launchApp(): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activity = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
    return Robolectric.buildActivity(activity, intent).setup().get()
}

/** Gives the active network internet capability, or takes it away. */
fun setInternet(available: Boolean) {
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (available) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
}

/** Runs the main looper until the launch's background fetch has cached Brent, the last of the four, or about 10 s pass. */
fun awaitPrices(): Boolean {
    val repository = PriceRepository(RuntimeEnvironment.getApplication())
    repeat(500) {
        if (repository.hasCachedBrentPrice()) return true
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return false
}
