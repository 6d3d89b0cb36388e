/*
 * Opens issues from the home screen and checks what the issue screen shows, how its sort menu
 * reorders articles, and how its read button behaves. It also checks a failed issue load and the
 * text helpers used for titles and counts. Each test calls startHome and waits for the year rows.
 * openIssue then clicks a cover inside a year row's nested cover list and waits until the first
 * article row is bound. tap sends real touch events instead of calling performClick, so a read
 * button that is not clickable gives no click.
 */
package th.co.mirilix.formula

import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import th.co.mirilix.formula.magazine.Fragment_Magazine
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.payment.Activity_Package
import th.co.mirilix.formula.pdf.Activity_Pdf
import th.co.mirilix.formula.z_util.getFormatNumber
import th.co.mirilix.formula.z_util.replaceCode

@RunWith(RobolectricTestRunner::class)
class MagazineTest {
    /**
     * The !! throws if no holder is bound at that position, so callers wait for rows to appear
     * before using this.
     */
    private fun holder(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun startHome(): Activity_Main {
        Backend.server
        val activity = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        // A missing view or adapter counts as zero rows, so the wait holds until Home has at least
        // one year row.
        waitUntil { (activity.findViewById<RecyclerView>(R.id.rvMain)?.adapter?.itemCount ?: 0) > 0 }
        return activity
    }

    /** Taps the cover of Home's year row [year] (0 = newest) at [cover] and waits for the issue's articles. */
    private fun openIssue(activity: Activity_Main, year: Int, cover: Int): Fragment_Magazine {
        // The outer holder at index year is a year row; its rvYear list holds covers, and cover
        // picks the holder within that row.
        holder(holder(activity.findViewById(R.id.rvMain), year).findViewById(R.id.rvYear), cover).performClick()
        // A lambda rather than a value, because the fragment only replaces the container after the
        // click; as? gives null while another fragment is still there.
        val f = { activity.supportFragmentManager.findFragmentById(R.id.FMContainer) as? Fragment_Magazine }
        // A bound holder at position 0 means the issue's articles have loaded and been laid out.
        waitUntil { f()?.view?.findViewById<RecyclerView>(R.id.rvMagazine)?.findViewHolderForAdapterPosition(0) != null }
        return f()!!
    }

    /** A finger tap: touch events, so a view that is not clickable gets no click. */
    private fun tap(v: View) {
        // Both events share t as their down time, and the up comes 10 ms later at the same point
        // (1, 1) inside the view.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1f, 1f, 0))
        waitUntil { true }
    }

    @Test
    fun coverOpensIssueWithItsArticlesAndFreeIssueOpensReader() {
        val activity = startHome()
        // Year index 1 is the second row, because 0 is the newest.
        val f = openIssue(activity, 1, 1) // 2018, พฤศจิกายน: 201811, free
        val v = f.view!!
        assertEquals("ฉบับที่ 120", text(v, R.id.txtIssue))
        assertEquals("ศึกกระบะ 4 ประตู & รถครอบครัว", text(v, R.id.txtTitle))
        waitUntil { v.findViewById<ImageView>(R.id.imgCoverMagazine).drawable != null }

        // rows of 201811, page ascending first, titles decoded, page and writer line
        val rv = v.findViewById<RecyclerView>(R.id.rvMagazine)
        // The expected titles hold an en dash and a plain ampersand, which are the decoded forms
        // that replaceCode produces in the last test.
        assertEquals(listOf("Toyota Hilux Revo Rocco \u2013 กระบะสายลุย", "Isuzu D-Max vs Toyota Hilux & ศึกกระบะ", "Honda Civic Turbo ครบ 20,000 กม."),
            (0..2).map { text(holder(rv, it), R.id.txtTitle) })
        assertEquals("หน้าที่ 8 | โดย สมชาย ใจดี", text(holder(rv, 0), R.id.txtIssue))
        // The popup has six entries, and the one at index 4 is checked as the sort in effect.
        assertEquals(6, f.popup.menu.size())
        assertTrue(f.popup.menu.getItem(4).isChecked)

        // This is a touch tap, so the reader starts only because this issue's button is clickable.
        tap(v.findViewById(R.id.fabBtn))
        val pdf = shadowOf(activity).nextStartedActivity
        assertEquals(Activity_Pdf::class.java.name, pdf.component!!.className)
        // The url is the server url, then /pdf/, then the issue code, then .pdf; the folder extra
        // is the bare issue code.
        assertEquals("${Backend.server.url}/pdf/201811.pdf", pdf.getStringExtra("url"))
        assertEquals("201811", pdf.getStringExtra("folder"))
        assertEquals("ฉบับที่ 120", pdf.getStringExtra("issue"))
    }

    @Test
    fun sortMenuOrdersByTitleDescendingAndPagesAsNumbers() {
        val activity = startHome()
        val f = openIssue(activity, 0, 0) // 201905: pages 10, 28, 3, 64
        val rv = f.view!!.findViewById<RecyclerView>(R.id.rvMagazine)
        // Reads magazine_page from the fragment's data in adapter order, taking the count from the
        // adapter.
        fun pages() = (0 until rv.adapter!!.itemCount).map { f.data!!.formula!![it].magazine_page }
        // Pages are strings but sort as numbers: plain string order would give 10, 28, 3, 64.
        assertEquals(listOf("3", "10", "28", "64"), pages())

        // The sort button is clicked before the menu actions are performed on the popup.
        f.view!!.findViewById<View>(R.id.btnSort).performClick()
        f.popup.menu.performIdentifierAction(R.id.sort_make2, 0)
        waitUntil { true }
        // After sort_make2 the page order follows titles in descending order, not page numbers.
        assertEquals(listOf("64", "10", "28", "3"), pages())

        f.popup.menu.performIdentifierAction(R.id.sort_price, 0)
        waitUntil { true }
        // sort_price restores ascending numeric page order, and the first row's page line changes
        // with it.
        assertEquals(listOf("3", "10", "28", "64"), pages())
        assertEquals("หน้าที่ 3 | โดย Dao R.", text(holder(rv, 0), R.id.txtIssue))
    }

    @Test
    fun readButtonGreyWithoutPdfAndPaidIssueAsksNonVipToSubscribe() {
        val activity = startHome()
        var v = openIssue(activity, 1, 0).view!! // 201812: paid, no PDF
        // With no PDF the button is not clickable, so the touch tap below starts nothing and shows
        // no dialog.
        assertFalse(v.findViewById<View>(R.id.fabBtn).isClickable)
        tap(v.findViewById(R.id.fabBtn))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())

        v.findViewById<View>(R.id.btnBack).performClick()
        // Waits until the magazine fragment has left the container, so the next openIssue cannot
        // pick up the old one.
        waitUntil { activity.supportFragmentManager.findFragmentById(R.id.FMContainer) !is Fragment_Magazine }
        v = openIssue(activity, 0, 0).view!! // 201905: paid, has PDF; user not VIP
        tap(v.findViewById(R.id.fabBtn))
        assertNull(shadowOf(activity).nextStartedActivity)
        // For a paid issue and a user who is not VIP, the button shows an alert instead of
        // starting the reader.
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        assertEquals(activity.getString(R.string.Alert_PDF), text(alert.window!!.decorView, R.id.txtTrial))
        // The alert's btnTrial opens the package screen and dismisses the alert.
        alert.findViewById<View>(R.id.btnTrial).performClick()
        assertEquals(Activity_Package::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(alert.isShowing)
    }

    @Test
    fun issueServerErrorStopsTheSpinnerWithNoRows() {
        val activity = startHome()
        val f = { activity.supportFragmentManager.findFragmentById(R.id.FMContainer) as? Fragment_Magazine }
        // The cover click and the wait run inside withServerError, so the issue request fails; the
        // test waits for the refresh spinner to stop.
        withServerError {
            holder(holder(activity.findViewById(R.id.rvMain), 0).findViewById(R.id.rvYear), 0).performClick()
            waitUntil { f()?.view?.findViewById<SwipeRefreshLayout>(R.id.swipeMagazine)?.isRefreshing == false }
        }
        // After a failed load the article list never gets an adapter.
        assertNull(f()!!.view!!.findViewById<RecyclerView>(R.id.rvMagazine).adapter)
    }

    @Test
    fun titleCodesAndCountsAreShownAsText() {
        // replaceCode is called both as a function and as a String extension; the numeric entity
        // becomes an en dash and &amp; becomes &.
        assertEquals("มอเตอร์โชว์ 2019 \u2013 รวมรถใหม่ทุกค่าย", replaceCode("มอเตอร์โชว์ 2019 &#8211; รวมรถใหม่ทุกค่าย"))
        assertEquals("BMW X5 xDrive30d & ทางออฟโรด", "BMW X5 xDrive30d &amp; ทางออฟโรด".replaceCode())
        // Digits are grouped in threes with commas, and a number under 1000 stays as it is.
        assertEquals(listOf("12,345", "1,000,000", "3"), listOf("12345", "1000000", "3").map { it.getFormatNumber() })
    }
}
