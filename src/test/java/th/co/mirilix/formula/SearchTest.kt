/*
 * Drives the article search of Activity_Main under Robolectric. It covers the search form opened
 * from the Home search field, the results list with its count line and page-by-page loading, and
 * the result card adapter on its own. Every test starts from home(), either directly or through
 * results(), which puts a Fragment_SearchResult with the given brand, years and keyword into
 * FMContainer. rows() and count() read that fragment's list ids and count text, and the tests poll
 * them with waitUntil because the rows are not there yet when results() returns. The main looper
 * is idled after each touch or click so that posted fragment transactions have run before the next
 * findFragmentById.
 */
package th.co.mirilix.formula

import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import th.co.mirilix.formula.bookstore.Fragment_Bookstore
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.search.Fragment_Search
import th.co.mirilix.formula.searchresult.Adapter_RecyclerView_SearchResult
import th.co.mirilix.formula.searchresult.Fragment_SearchResult
import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_util.MySpinner

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Builds, starts and resumes a fresh activity, then polls until the Home list rvMain shows at
     * least one item. The `?: 0` keeps the poll going, without throwing, while the view or its
     * adapter is still missing.
     */
    private fun home(): Activity_Main {
        // Read only for its side effect: any initialisation that reaching Backend.server triggers
        // is finished before the activity is built.
        Backend.server
        val activity = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        waitUntil { (activity.findViewById<RecyclerView>(R.id.rvMain)?.adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    /**
     * Sends a down and then an up event at (1,1) through dispatchTouchEvent, so a listener that
     * reacts to raw touch events sees a tap, not only a click listener.
     */
    private fun touch(v: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0))
    }

    /** Results opened as Fragment_Search opens them. */
    private fun results(brand: String, yearFrom: String, yearTo: String, keyword: String): Fragment_SearchResult {
        val activity = home()
        val f = Fragment_SearchResult.newInstance(brand, yearFrom, yearTo, keyword)
        activity.supportFragmentManager.beginTransaction().replace(R.id.FMContainer, f).addToBackStack(null).commit()
        return f
    }

    /**
     * Ids of the adapter's entries in list order. An entry with a null id, as appears at the end
     * while a next page is pending, shows as null. The list is empty while rv_search has no
     * Adapter_RecyclerView_SearchResult yet, so `rows(f).isNotEmpty()` can be polled.
     */
    private fun rows(f: Fragment_SearchResult) =
        (f.view!!.findViewById<RecyclerView>(R.id.rv_search).adapter as? Adapter_RecyclerView_SearchResult)?.param?.map { it.id } ?: emptyList()

    private fun count(f: Fragment_SearchResult) = f.view!!.findViewById<TextView>(R.id.txtCounts).text.toString()

    private fun scrollToEnd(f: Fragment_SearchResult) = scrollToEnd(f.view!!.findViewById<RecyclerView>(R.id.rv_search))

    @Test
    fun searchFormFromHome() {
        val activity = home()
        val edt = activity.findViewById<TextView>(R.id.edtSearchHome)
        val overlay = activity.findViewById<View>(R.id.FMContainerSearch)
        val close = activity.findViewById<View>(R.id.btnCloseSearch)
        touch(edt)
        shadowOf(Looper.getMainLooper()).idle()
        val form = activity.supportFragmentManager.findFragmentById(R.id.FMContainerSearch) as Fragment_Search
        // The spinners are only checked once both the brand list and the year list have arrived.
        waitUntil { form.dataBrand != null && form.dataYear != null }
        assertTrue(overlay.visibility == View.VISIBLE && close.visibility == View.VISIBLE)
        val spinner = { id: Int -> form.view!!.findViewById<MySpinner>(id) }
        val items = { id: Int -> spinner(id).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } } }
        // Index 0 of each spinner is "ALL", so index 1 below is "Toyota" and index 4 is "2019".
        assertEquals(listOf("ALL", "Toyota", "Honda", "Mazda", "Isuzu", "BMW"), items(R.id.spBrand))
        assertEquals(listOf("ALL", "2016", "2017", "2018", "2019"), items(R.id.spYearFrom))
        // The year-to spinner must offer exactly the same entries as year-from.
        assertEquals(items(R.id.spYearFrom), items(R.id.spYearTo))

        close.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing removes the form fragment and hides both the overlay container and the close
        // button.
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.FMContainerSearch))
        assertTrue(overlay.visibility == View.GONE && close.visibility == View.GONE)

        touch(edt)
        shadowOf(Looper.getMainLooper()).idle()
        val form2 = activity.supportFragmentManager.findFragmentById(R.id.FMContainerSearch) as Fragment_Search
        // Waits for the second form's view, and for its brand spinner to hold more than one entry,
        // before selecting in it.
        waitUntil { form2.view != null && form2.view!!.findViewById<MySpinner>(R.id.spBrand).adapter.count > 1 }
        edt.text = "Motor"
        form2.view!!.findViewById<MySpinner>(R.id.spBrand).setSelection(1)
        form2.view!!.findViewById<MySpinner>(R.id.spYearFrom).setSelection(4)
        form2.view!!.findViewById<MySpinner>(R.id.spYearTo).setSelection(4)
        // Searching must replace FMContainer with a Fragment_SearchResult whose arguments carry
        // the chosen brand, years and keyword.
        form2.view!!.findViewById<View>(R.id.btnSearchOption).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val res = activity.supportFragmentManager.findFragmentById(R.id.FMContainer) as Fragment_SearchResult
        assertEquals(listOf("Toyota", "2019", "2019", "Motor"), listOf("brand", "yearFrom", "yearTo", "keyword").map { res.arguments!!.getString(it) })
        waitUntil { res.view?.findViewById<View>(R.id.lnCounts)?.visibility == View.VISIBLE }
        // With brand, both years and keyword all set, the expected count line names no search
        // term, unlike the keyword-only and brand-only searches below.
        assertEquals("ผลการค้นหาทั้งหมด 1 บทความ", count(res))
        assertEquals(listOf("1007"), rows(res))

        // Back from the results to Home, and the search field opens the form again.
        res.view!!.findViewById<View>(R.id.btnBackSearchResult).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After going back, the Home search field must open a new Fragment_Search in
        // FMContainerSearch and show that container again.
        touch(activity.findViewById(R.id.edtSearchHome))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.FMContainerSearch) is Fragment_Search)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.FMContainerSearch).visibility)
    }

    @Test
    fun resultsPageOnScrollToEndUntilTheLast() {
        // Keyword-only search: brand and both years are empty strings.
        val f = results("", "", "", "Toyota")
        waitUntil { rows(f).isNotEmpty() }
        assertEquals("ค้นหาด้วย Toyota พบทั้งหมด 4 บทความ", count(f))
        // Four matches but only three rows: the first page holds three.
        assertEquals(listOf("1010", "1007", "1002"), rows(f))
        scrollToEnd(f)
        // Right after reaching the end, a null entry is appended at once while the next page
        // loads.
        assertEquals(listOf("1010", "1007", "1002", null), rows(f))
        waitUntil { !f.isLoading }
        // Once loading is over, the null entry has been replaced by the fourth row rather than
        // kept beside it.
        assertEquals(listOf("1010", "1007", "1002", "1001"), rows(f))
        // Page 3 is past pageall 2: the end is reached again but nothing more is asked for.
        scrollToEnd(f)
        val rv = f.view!!.findViewById<RecyclerView>(R.id.rv_search)
        // Position 3 is the fourth and last row, so the scroll did reach the end, yet no row was
        // added and isLoading stays false.
        assertEquals(3, (rv.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
        assertEquals(listOf("1010", "1007", "1002", "1001"), rows(f))
        assertFalse(f.isLoading)
    }

    @Test
    fun failedNextPageIsAskedForAgainOnTheNextScroll() {
        val f = results("", "", "", "Toyota")
        waitUntil { rows(f).isNotEmpty() }
        withServerError {
            scrollToEnd(f)
            waitUntil { !f.isLoading }
        }
        // After the failed page the null entry stays at the end, and txtNoresult stays hidden
        // because the first page is still shown.
        assertEquals(listOf("1010", "1007", "1002", null), rows(f))
        assertEquals(View.GONE, f.view!!.findViewById<View>(R.id.txtNoresult).visibility)
        scrollToEnd(f.view!!.findViewById(R.id.rv_search), 1)
        // The next scroll asks for the same page again, and its row takes the place of the null
        // entry.
        waitUntil { rows(f) == listOf("1010", "1007", "1002", "1001") }
    }

    @Test
    fun keptResultsShowAgainInANewViewAndPageOn() {
        val f = results("", "", "", "Toyota")
        waitUntil { rows(f).isNotEmpty() }
        val fm = f.fragmentManager!!
        // Replacing the results with the bookstore on the back stack tears down f's view while f
        // itself is kept.
        fm.beginTransaction().replace(R.id.FMContainer, Fragment_Bookstore.newInstance()).addToBackStack(null).commit()
        shadowOf(Looper.getMainLooper()).idle()
        fm.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        // After popping back, the new view shows the first page again, and paging on from it still
        // appends page 2.
        assertEquals(listOf("1010", "1007", "1002"), rows(f))
        scrollToEnd(f)
        waitUntil { rows(f) == listOf("1010", "1007", "1002", "1001") }
    }

    @Test
    fun recycledCardClearsAnEmptyIssueAndWriter() {
        val activity = home()
        // Builds an entry whose magazine_issue and writer are both the given text.
        fun entry(text: String) = Gson_Param_List.DataFormula().apply { id = "1"; title = "t"; column = "c"; magazine_issue = text; writer = text }
        val adapter = Adapter_RecyclerView_SearchResult(arrayListOf(entry("A"), entry("")), activity)
        // One holder is bound to both positions in turn, which imitates a recycled card.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(0))
        adapter.onBindViewHolder(holder, 0)
        // The issue shows as given, and the writer shows with a prefix before the name.
        assertEquals(listOf("A", "โดย A"), listOf(R.id.txtIssue, R.id.txtWriter).map { holder.itemView.findViewById<TextView>(it).text.toString() })
        adapter.onBindViewHolder(holder, 1)
        // Binding the entry with empty strings must clear both views rather than leave "A" from
        // the earlier bind.
        assertEquals(listOf("", ""), listOf(R.id.txtIssue, R.id.txtWriter).map { holder.itemView.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun sortRestartsFromPageOne() {
        // Brand-only search, with "ALL" for both years.
        val f = results("Toyota", "ALL", "ALL", "")
        waitUntil { rows(f).isNotEmpty() }
        // Three matches fit on one page, so the sort can only rearrange these same rows.
        assertEquals("ค้นหาด้วย Toyota พบทั้งหมด 3 บทความ", count(f))
        assertEquals(listOf("1010", "1007", "1001"), rows(f))
        // Runs the popup's sort_make2 item as if it were chosen from the menu.
        f.popup.menu.performIdentifierAction(R.id.sort_make2, 0)
        // Title order from page 1 again: a list rebuilt from the first 3 rows, not a page 2 appended.
        waitUntil { rows(f) == listOf("1010", "1001", "1007") }
    }

    @Test
    fun noMatchShowsAlertAndNoResultText() {
        val f = results("", "", "", "no-such-car")
        // Waits until some dialog has been shown; its message is then read from the custom
        // txtDetail view.
        waitUntil { ShadowDialog.getLatestDialog() != null }
        assertEquals("ขออภัย ไม่พบข้อมูลที่คุณค้นหา", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtDetail).text.toString())
        // Besides the dialog, the no-result text in the results view must be visible.
        assertEquals(View.VISIBLE, f.view!!.findViewById<View>(R.id.txtNoresult).visibility)
    }
}
