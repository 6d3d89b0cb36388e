package th.co.mirilix.formula

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
