/*
 * Robolectric tests of bookmarking, driven both through the UI and through CRUD_Bookmark, and
 * checked against what JCache stores. Each test starts Activity_Main against the server that
 * Backend.server starts. It reaches an issue's article rows with IssueScreen.open and uses
 * bookmarkTab to reach Fragment_Bookmark. The icon's state is read from its colorFilter, compared
 * with a SRC_ATOP filter of gray (not stored) or colorPrimary (stored). The share test reads the
 * chooser Intent that Robolectric records and unwraps the ACTION_SEND Intent inside it.
 */
package th.co.mirilix.formula

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.formula.bookmark.CRUD_Bookmark
import th.co.mirilix.formula.bookmark.Fragment_Bookmark
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_util.JCache

@RunWith(RobolectricTestRunner::class)
class BookmarkTest {
    private fun start(): Activity_Main {
        Backend.server
        return Robolectric.buildActivity(Activity_Main::class.java).setup().get()
    }

    /**
     * Gives the stored ids in order, duplicates kept; a null store or list gives an empty list, so
     * "never saved" and "saved null" compare the same.
     */
    private fun stored(a: Activity_Main) = JCache(a).loadBookmark()?.formula?.map { it.id } ?: emptyList()

    private fun tint(a: Activity_Main, color: Int) = PorterDuffColorFilter(ContextCompat.getColor(a, color), PorterDuff.Mode.SRC_ATOP)

    private fun bookmarkTab(a: Activity_Main): Pair<String, RecyclerView> {
        // Setting currentItem selects the tab as a tap would. waitUntil idles the main looper
        // until the fragment transaction has put Fragment_Bookmark in FMContainer, and only then
        // are the count text and list read.
        a.findViewById<AHBottomNavigation>(R.id.bottomNavigationMain).currentItem = 1
        waitUntil { a.supportFragmentManager.findFragmentById(R.id.FMContainer) is Fragment_Bookmark }
        return a.findViewById<TextView>(R.id.txtCountsBokmark).text.toString() to a.findViewById(R.id.rvBookmark)
    }

    @Test
    fun issueRowIconBookmarksAndBookmarkTabListsAndRemoves() {
        val a = start()
        val rows = IssueScreen.open(a)
        val icon = IssueScreen.row(rows, 0).findViewById<ImageView>(R.id.btnBookmark)
        assertEquals(tint(a, R.color.gray), icon.colorFilter)
        icon.performClick()
        // Row 0 of issue 201904 is article 1007, so one tap stores exactly that id.
        assertEquals(listOf("1007"), stored(a))
        rows.adapter!!.notifyDataSetChanged()  // rebind: colour read back from the store
        assertEquals(tint(a, R.color.colorPrimary), IssueScreen.row(rows, 0).findViewById<ImageView>(R.id.btnBookmark).colorFilter)
        IssueScreen.row(rows, 0).findViewById<ImageView>(R.id.btnBookmark).performClick()
        // A second tap on the now-coloured icon removes the entry, leaving the store empty.
        assertEquals(emptyList<String>(), stored(a))
        IssueScreen.row(rows, 1).findViewById<ImageView>(R.id.btnBookmark).performClick()  // 1009, p.18

        val (count, list) = bookmarkTab(a)
        // After the remove and the re-add only 1009 is stored, so the count in the text is 1.
        assertEquals("Bookmark ไว้ทั้งหมด 1 บทความ", count)
        val row = IssueScreen.row(list, 0)
        assertEquals(listOf("Isuzu MU-X รุ่นพิเศษ"), shownTexts(row).filter { it.startsWith("Isuzu") })
        // layOut runs a layout pass after the tap and before the adapter count is checked.
        row.findViewById<ImageView>(R.id.btnBookmark).performClick()
        IssueScreen.layOut(list)
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(emptyList<String>(), stored(a))
    }

    @Test
    fun removeDropsEveryEntryWithTheIdAndNothingStoredCountsZero() {
        val a = start()
        assertEquals("Bookmark ไว้ทั้งหมด 0 บทความ", bookmarkTab(a).first)
        val crud = CRUD_Bookmark(a)
        val item = Gson_Param_List.DataFormula().apply { id = "1001"; title = "t"; column = "c"; magazine_issue = "i" }
        crud.addBookmark(item)
        // Adding the same item twice stores two entries, and one removeBookmark with that id
        // clears both of them.
        crud.addBookmark(item)
        assertEquals(listOf("1001", "1001"), stored(a))
        crud.removeBookmark(item)
        assertEquals(emptyList<String>(), stored(a))
        assertFalse(crud.isBookmark(item)!!)
        // Saving null empties the store; stored() still gives an empty list instead of failing.
        JCache(a).saveBookmark(null)
        assertEquals(emptyList<String>(), stored(a))
    }

    @Test
    fun shareIconStartsChooserWithLinkOrEmptyText() {
        val a = start()
        IssueScreen.row(IssueScreen.open(a), 0).findViewById<ImageView>(R.id.btnShare).performClick()
        // Each call takes the next recorded started Activity, so calls must follow the share
        // clicks in the same order.
        fun shared(): Intent {
            val chooser = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.also { assertEquals(Intent.ACTION_SEND, it.action) }
        }
        // Article 1007 has a link, which becomes the EXTRA_TEXT of the shared ACTION_SEND Intent.
        assertEquals("https://www.magazine.example/article/1007", shared().getStringExtra(Intent.EXTRA_TEXT))

        // a stored bookmark without a link, from the Bookmark tab
        CRUD_Bookmark(a).addBookmark(Gson_Param_List.DataFormula().apply { id = "9"; title = "t"; column = "c"; magazine_issue = "i" })
        // Bookmark 9 was built without a link, and its shared text comes out as an empty string,
        // not null.
        IssueScreen.row(bookmarkTab(a).second, 0).findViewById<ImageView>(R.id.btnShare).performClick()
        assertEquals("", shared().getStringExtra(Intent.EXTRA_TEXT))
    }
}
