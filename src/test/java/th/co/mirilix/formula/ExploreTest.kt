/*
 * Robolectric tests of the Explore tab: its brand and keyword lists, and the searches each one
 * starts. explore() launches Activity_Main, selects bottom-navigation item 2 and waits for
 * Fragment_Explore. openedResults waits until Fragment_SearchResult sits in FMContainer with a
 * non-null paramSearch. rows reads the result ids straight from the adapter's param list rather
 * than from views, so their order is the adapter's order.
 */
package th.co.mirilix.formula

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import th.co.mirilix.formula.explore.Fragment_Explore
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.searchresult.Adapter_RecyclerView_SearchResult
import th.co.mirilix.formula.searchresult.Fragment_SearchResult

@RunWith(RobolectricTestRunner::class)
class ExploreTest {

    private fun explore(): Activity_Main {
        Backend.server
        val activity = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        activity.findViewById<AHBottomNavigation>(R.id.bottomNavigationMain).currentItem = 2
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.FMContainer) is Fragment_Explore }
        return activity
    }

    private fun row(activity: Activity_Main, rvId: Int, i: Int): View {
        // Waits because a row exists only once its list's request has returned and a layout pass
        // has bound it.
        waitUntil { activity.findViewById<RecyclerView>(rvId)?.findViewHolderForAdapterPosition(i) != null }
        return activity.findViewById<RecyclerView>(rvId).findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun openedResults(activity: Activity_Main): Fragment_SearchResult {
        waitUntil { (activity.supportFragmentManager.findFragmentById(R.id.FMContainer) as? Fragment_SearchResult)?.paramSearch != null }
        return activity.supportFragmentManager.findFragmentById(R.id.FMContainer) as Fragment_SearchResult
    }

    private fun rows(f: Fragment_SearchResult) =
        (f.view!!.findViewById<RecyclerView>(R.id.rv_search).adapter as Adapter_RecyclerView_SearchResult).param.map { it.id }

    @Test
    fun exploreTabBrandsAndKeywords() {
        val activity = explore()
        // Waiting for keyword row 0 first means the keyword request has returned before the counts
        // are read.
        row(activity, R.id.rvKeyword, 0)
        assertEquals(5, activity.findViewById<RecyclerView>(R.id.rvBrand).adapter!!.itemCount)
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.rvKeyword).adapter!!.itemCount)
        assertEquals("SUV", row(activity, R.id.rvKeyword, 1).findViewById<TextView>(R.id.txtKeyword).text.toString())

        // Brand row 1 is Honda; tapping it searches by the brand name, which the results fragment
        // keeps as keyword.
        row(activity, R.id.rvBrand, 1).performClick()
        val f = openedResults(activity)
        assertEquals("Honda", f.keyword)
        assertEquals("ค้นหาด้วย Honda พบทั้งหมด 3 บทความ", f.view!!.findViewById<TextView>(R.id.txtCounts).text.toString())
        // Results come in descending id order: 1011, 1005, 1003.
        assertEquals(listOf("1011", "1005", "1003"), rows(f))
    }

    @Test
    fun keywordSearchesByItsId() {
        val activity = explore()
        // Keyword 1 ("ไฮบริด") tags 1006, 1010 and 1011; 1011's text doesn't hold the word.
        row(activity, R.id.rvKeyword, 0).findViewById<View>(R.id.btnSearch).performClick()
        val f = openedResults(activity)
        // The search carries idExplore "1", not the word, so the results follow the keyword's
        // tags.
        assertEquals("1", f.idExplore)
        assertEquals(listOf("1011", "1010", "1006"), rows(f))
    }

    @Test
    fun keywordSearchServerErrorShowsTheAlert() {
        val activity = explore()
        // Row 0 is loaded before withServerError, so the lists come from the normal server and
        // only the search request meets the 500.
        row(activity, R.id.rvKeyword, 0)
        withServerError {
            row(activity, R.id.rvKeyword, 0).findViewById<View>(R.id.btnSearch).performClick()
            // The wait stays inside the block so the search's request still goes to the failing
            // server.
            waitUntil { ShadowDialog.getLatestDialog() != null }
        }
        // The dialog's detail text is read after the normal API setting is back; ShadowDialog
        // still holds the latest dialog.
        assertEquals("ขออภัย ไม่พบข้อมูลที่คุณค้นหา", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtDetail).text.toString())
    }
}
