/*
 * Checks the two viewer screens under Robolectric. One is Activity_Image, sized to the display and
 * zoomed by a two-finger pinch built from hand-made MotionEvents. The other is Activity_Webview,
 * which loads the given URL, sets the toolbar title with an up arrow, and shows a refresh spinner
 * until its WebViewClient reports the page finished.
 */
package th.co.mirilix.formula

import android.content.Intent
import android.graphics.Point
import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.ActionBar
import android.view.MotionEvent
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.formula.image.Activity_Image
import th.co.mirilix.formula.webview.Activity_Webview
import th.co.mirilix.formula.z_util.CustomScaleImageView

@RunWith(RobolectricTestRunner::class)
class ViewerTest {
    /** Finger 0 at x0, finger 1 (if two) at x1. */
    private fun touch(t: Long, action: Int, x0: Float, x1: Float, two: Boolean = true): MotionEvent {
        val n = if (two) 2 else 1
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = if (it == 0) x0 else x1; y = 800f; pressure = 1f; size = 1f } }
        // downTime equals eventTime, the remaining meta, button, device, edge, source and flag
        // values are 0, and x and y precision are 1.
        return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
    }

    @Test
    fun imageViewerShowsFullScreenAndPinchZoomsUpToFourTimes() {
        val url = Backend.server.url + "/img/a1007-1.png"
        val a = Robolectric.buildActivity(Activity_Image::class.java, Intent().putExtra("image", url)).setup().get()
        val img = a.findViewById<CustomScaleImageView>(R.id.imgScale)
        val size = Point().also { a.windowManager.defaultDisplay.getSize(it) }
        // The image view's layout size must equal the display size, width and height.
        assertEquals(size.x to size.y, img.layoutParams.width to img.layoutParams.height)
        assertEquals(1f, img.currentScale)

        val t = SystemClock.uptimeMillis()
        img.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 500f, 0f, two = false))
        // Second finger down; the pointer index 1 is packed into the action above
        // ACTION_POINTER_INDEX_SHIFT.
        img.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500f, 600f))
        // Each of ten moves spreads the fingers 40 px further apart on each side. At i = 10 they
        // are at 100 and 1000, a gap of 900 against the starting 100, a 9× spread that the scale
        // must not follow past 4.
        for (i in 1..10) img.dispatchTouchEvent(touch(t + 10 + 20L * i, MotionEvent.ACTION_MOVE, 500f - 40 * i, 600f + 40 * i))
        // The scale is read while both fingers are still down.
        val zoomed = img.currentScale
        img.dispatchTouchEvent(touch(t + 300, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f, 1000f))
        img.dispatchTouchEvent(touch(t + 310, MotionEvent.ACTION_UP, 100f, 0f, two = false))
        assertTrue("scale $zoomed", zoomed > 1f && zoomed <= 4f)
        // Lifting the fingers must keep the zoom reached rather than snap back.
        assertEquals(zoomed, img.currentScale)
    }

    @Test
    fun webPageLoadsUrlWithToolbarAndStopsSpinnerWhenFinished() {
        val url = "https://www.news.example/501"
        val a = Robolectric.buildActivity(Activity_Webview::class.java, Intent().putExtra("url", url)).setup().get()
        val web = a.findViewById<WebView>(R.id.webview)
        // ShadowWebView records the last URL passed to loadUrl, and it must be the URL from the
        // intent.
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        val bar = a.supportActionBar!!
        assertEquals(a.getString(R.string.BAR_TITLE_DETAIL), bar.title)
        // The home-as-up bit must be set among the action bar's display options.
        assertTrue(bar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeWebview)
        assertTrue(swipe.isRefreshing)
        // Robolectric's WebView loads no page, so the activity's own WebViewClient is told
        // directly that the page finished.
        web.webViewClient.onPageFinished(web, url)
        assertFalse(swipe.isRefreshing)
    }
}
