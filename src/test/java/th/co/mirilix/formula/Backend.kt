package th.co.mirilix.formula

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import th.co.mirilix.formula.z_service.APIService

/** The stand-in server, started once for the test run, with the app's API setting pointing at it. */
object Backend {
    val server: StubServer by lazy {
        StubServer().also {
            it.start()
            System.setProperty(APIService.API_PROPERTY, it.url)
        }
    }
}

/** Runs [block] with the API setting pointing at a server that answers every request with HTTP 500. */
fun <T> withServerError(block: () -> T): T {
    val failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    failing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
    failing.start()
    val api = System.getProperty(APIService.API_PROPERTY)
    System.setProperty(APIService.API_PROPERTY, "http://127.0.0.1:${failing.address.port}")
    try {
        return block()
    } finally {
        System.setProperty(APIService.API_PROPERTY, api)
        failing.stop(0)
    }
}

/**
 * Scrolls [rv] to its end, as a user's fling does; its scroll listeners run in this layout pass. A
 * smaller [height] shows fewer rows, as a scroll back to the end does.
 */
fun scrollToEnd(rv: RecyclerView, height: Int = rv.height) {
    rv.scrollToPosition(rv.adapter!!.itemCount - 1)
    rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    rv.layout(rv.left, rv.top, rv.right, rv.top + height)
}

/** Retrofit answers on its own threads and posts back to the main looper: idle it until [done] holds. */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(20)
    }
}

/** The texts of the shown text views below [view], in layout order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
    else -> emptyList()
}
