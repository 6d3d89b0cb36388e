package th.co.mirilix.formula

import android.support.v7.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import th.co.mirilix.formula.main.Activity_Main

/**
 * The start command (README): launches Activity_Main as the launcher does, against the stand-in
 * server, and prints what the screen shows once Home has loaded. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        Backend.server
        val activity = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        waitUntil { (activity.findViewById<RecyclerView>(R.id.rvMain)?.adapter?.itemCount ?: 0) > 0 }
        println("Activity_Main shows:")
        shownTexts(activity.window.decorView).forEach { println("  $it") }
    }
}
