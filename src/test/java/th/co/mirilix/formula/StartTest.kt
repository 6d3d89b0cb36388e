/*
 * Checks what Activity_Main does at start-up and in its outer screens under Robolectric. It covers
 * the guest id kept in the CONFIG_USER preferences, the VIP flag cleared from the purchase
 * history, the five bottom navigation tabs and the fragment each opens, the underlined bookstore
 * heading with its store logos that open web links, and the exit dialog on back. start() reaches
 * Backend.server and builds a resumed activity without waiting for any data, and openTab()
 * switches tabs through AHBottomNavigation.currentItem.
 */
package th.co.mirilix.formula

import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import th.co.mirilix.formula.bookmark.Fragment_Bookmark
import th.co.mirilix.formula.bookstore.Fragment_Bookstore
import th.co.mirilix.formula.explore.Fragment_Explore
import th.co.mirilix.formula.home.Fragment_Home
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.more.Fragment_More
import th.co.mirilix.formula.z_util.Util

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun start(): Activity_Main {
        Backend.server
        return Robolectric.buildActivity(Activity_Main::class.java).setup().get()
    }

    /**
     * Setting currentItem selects the tab. The wait only needs some fragment in FMContainer to
     * have a view, not the new one, so the caller also waits on the fragment's class.
     */
    private fun openTab(activity: Activity_Main, n: Int) {
        activity.findViewById<AHBottomNavigation>(R.id.bottomNavigationMain).currentItem = n
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.FMContainer)?.view != null }
    }

    @Test
    fun startKeepsGuestIdChecksPurchasesAndOpensEachTab() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences(app.getString(R.string.CONFIG_USER), Context.MODE_PRIVATE)
        // a VIP flag left from before: the purchase history (none, unpaid) must turn it off
        prefs.edit().putBoolean(app.getString(R.string.KEYWORD_PACKAGE), true).commit()

        val activity = start()
        val guestId = prefs.getString(app.getString(R.string.KEYWORD_GUESTID), null)
        // The guest id must be 32 lowercase hex characters; the id is put in the failure message.
        assertTrue("guest id $guestId", guestId!!.matches(Regex("[0-9a-f]{32}")))
        // The flag stored as true before start-up must read false afterwards.
        assertFalse(Util.getVip(activity))

        val nav = activity.findViewById<AHBottomNavigation>(R.id.bottomNavigationMain)
        assertEquals(5, nav.itemsCount)
        val fm = activity.supportFragmentManager
        assertTrue(fm.findFragmentById(R.id.FMContainer) is Fragment_Home)
        val expected = listOf(Fragment_Bookmark::class, Fragment_Explore::class, Fragment_Bookstore::class,
                Fragment_More::class, Fragment_Home::class)
        // For i = 0..4 the tab is (i + 1) % 5, which gives tabs 1, 2, 3, 4 and then 0, so the
        // expected list ends with Fragment_Home.
        for ((i, cls) in expected.withIndex()) {
            openTab(activity, (i + 1) % 5)
            waitUntil { cls.isInstance(fm.findFragmentById(R.id.FMContainer)) }
        }

        // A second activity in the same run must reuse the stored guest id, not make a new one.
        start()
        assertEquals(guestId, prefs.getString(app.getString(R.string.KEYWORD_GUESTID), null))
    }

    @Test
    fun bookstoreHeadingUnderlinedAndLogosOpenStores() {
        val activity = start()
        // Tab 3 is the bookstore, as in the order checked above.
        openTab(activity, 3)
        val view = activity.supportFragmentManager.findFragmentById(R.id.FMContainer)!!.view!!

        // The heading's text must be Spanned, not a plain String, for the span checks to run.
        val heading = view.findViewById<TextView>(R.id.chanelBookstore).text as Spanned
        val spans = heading.getSpans(0, heading.length, UnderlineSpan::class.java)
        // Exactly one UnderlineSpan, and it covers the whole heading from 0 to its length.
        assertEquals(1, spans.size)
        assertEquals(0, heading.getSpanStart(spans[0]))
        assertEquals(heading.length, heading.getSpanEnd(spans[0]))

        // The URLs must equal the intents' dataString character for character, including their
        // percent-encoding.
        val stores = mapOf(
                R.id.logo_ookbee to "http://www.ookbee.com/Shop/Issue?magid=FORMULA&page=2",
                R.id.logo_mag to "https://www.magzter.com/magazines/listAllIssues/6485",
                R.id.logo_seed to "https://www.se-ed.com/product-magazine/e-magazine/%E0%B8%A2%E0%B8%B2%E0%B8%99%E0%B8%9E%E0%B8%B2%E0%B8%AB%E0%B8%99%E0%B8%B0-%E0%B9%80%E0%B8%84%E0%B8%A3%E0%B8%B7%E0%B9%88%E0%B8%AD%E0%B8%87%E0%B8%A2%E0%B8%99%E0%B8%95%E0%B9%8C.aspx?nc=E4680&mid=3126",
                R.id.logo_naiin to "https://www.naiin.com/search-result?title=%E0%B8%9F%E0%B8%AD%E0%B8%A3%E0%B9%8C%E0%B8%A1%E0%B8%B9%E0%B8%A5%E0%B8%B2")
        for ((id, url) in stores) {
            // performClick returns true only when a click listener ran.
            assertTrue(view.findViewById<android.view.View>(id).performClick())
            // nextStartedActivity takes the intent off Robolectric's queue, so each loop pass sees
            // the intent of its own click.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(url, started.dataString)
        }
    }

    @Test
    fun backShowsExitDialogNoStaysYesFinishes() {
        val activity = start()
        activity.onBackPressed()
        // getLatestDialog gives the most recently shown dialog, which must be a support
        // AlertDialog.
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The message is read from the txtDetail view inside the dialog, not from AlertDialog's
        // own message.
        assertEquals("ต้องการออกจากแอพพลิเคชั่น", dialog.findViewById<TextView>(R.id.txtDetail)!!.text.toString())
        assertEquals("ไม่", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        waitUntil { !dialog.isShowing }
        // Choosing the negative button only dismisses the dialog; the activity keeps running.
        assertFalse(activity.isFinishing)

        // A second back press shows a new dialog, which is why the latest one is fetched again.
        activity.onBackPressed()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("ใช่", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.isFinishing }
    }
}
