/*
 * Lets a pull-to-refresh container start a refresh only for a clearly downward drag that begins
 * while the first nested WebView is scrolled to its top. On each intercepted event it finds that
 * WebView and records where the touch went down. On the first move past touch slop it decides,
 * once per gesture, whether later moves reach the base refresh handling. Up or cancel clears that
 * decision.
 */
package rendaro.ttrview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.WebView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlin.math.abs
import kotlin.math.atan2

class VerticalSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    /**
     * Distance in pixels, scaled for the display, that a finger must move before the gesture is
     * classified.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    /**
     * gestureDecided and allowRefresh hold the single classification made per gesture, and the
     * down event resets both.
     */
    private var gestureDecided = false
    private var allowRefresh = false

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val webView = findWebView(this)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.x
                startY = event.y
                gestureDecided = false
                allowRefresh = false

                // A missing WebView gives null, which is not 0, so refresh stays off.
                allowRefresh = webView?.scrollY == 0
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - startX
                val dy = event.y - startY
                val absDx = abs(dx)
                val absDy = abs(dy)

                if (!gestureDecided) {
                    // Moves inside the slop on both axes are left unclassified, so a later move
                    // can still decide.
                    if (absDx < touchSlop && absDy < touchSlop) {
                        return false
                    }

                    if (webView == null || webView.scrollY != 0) {
                        gestureDecided = true
                        allowRefresh = false
                        return false
                    }

                    // Zero or upward movement (screen y grows downward) can never start a refresh.
                    if (dy <= 0f) {
                        gestureDecided = true
                        allowRefresh = false
                        return false
                    }

                    if (absDx >= absDy) {
                        gestureDecided = true
                        allowRefresh = false
                        return false
                    }

                    // atan2 of horizontal over vertical gives the angle from straight down. For
                    // example, dx 10 and dy 30 give about 18.4 degrees and refresh, while dx 15
                    // and dy 30 give about 26.6 degrees and do not.
                    val angle = Math.toDegrees(atan2(absDx.toDouble(), absDy.toDouble()))

                    if (angle <= 22.0 && webView.scrollY == 0) {
                        gestureDecided = true
                        allowRefresh = true
                        return super.onInterceptTouchEvent(event)
                    }

                    gestureDecided = true
                    allowRefresh = false
                    return false
                }

                // After the decision, only a gesture allowed to refresh keeps reaching the base
                // handling.
                return if (allowRefresh) {
                    super.onInterceptTouchEvent(event)
                } else {
                    false
                }
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                gestureDecided = false
                allowRefresh = false
            }
        }

        // Down, up, cancel and other actions still pass to the base class so it can track the
        // gesture.
        return super.onInterceptTouchEvent(event)
    }

    /**
     * Depth-first search that returns the first WebView in child order, or null; it runs on every
     * intercepted event.
     */
    private fun findWebView(root: ViewGroup): WebView? {
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            if (child is WebView) return child
            if (child is ViewGroup) {
                val found = findWebView(child)
                if (found != null) return found
            }
        }
        return null
    }
}
