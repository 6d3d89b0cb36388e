/*
 * IssueScreen is the shared path from Home to an issue's article list, and DetailTest opens one
 * article's detail screen from it. IssueScreen forces a fixed 1080×4000 layout so RecyclerView
 * rows get view holders under Robolectric, and repeats that inside waitUntil until the wanted row
 * exists. DetailTest follows row 0 of issue 201904 into Fragment_Detail. It then checks the
 * analytics log line, the loaded entry's texts, the gallery pager's cap and the two Intents the
 * screen starts.
 */
package th.co.mirilix.formula

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import th.co.mirilix.formula.detail.Fragment_Detail
import th.co.mirilix.formula.image.Activity_Image
import th.co.mirilix.formula.magazine.Fragment_Magazine
import th.co.mirilix.formula.main.Activity_Main

/** Home → a cover → the issue's article rows, as a user gets there. */
object IssueScreen {
    fun layOut(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 4000)
    }

    fun row(rv: RecyclerView, i: Int): View {
        // Layout runs inside the wait because rows bind only after the adapter data arrives and a
        // layout pass places them; i is an adapter position, not a child index.
        waitUntil { layOut(rv); rv.findViewHolderForAdapterPosition(i) != null }
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Year row 0 is 2019 (covers 201905, 201904); gives the opened issue's article list. */
    fun open(a: Activity_Main, year: Int = 0, cover: Int = 1): RecyclerView {
        val rvMain = a.findViewById<RecyclerView>(R.id.rvMain)
        waitUntil { (rvMain.adapter?.itemCount ?: 0) > 0 }
        // The inner row call finds the year row and the outer one the cover in that year's
        // horizontal list, so the defaults open issue 201904.
        row(row(rvMain, year).findViewById(R.id.rvYear), cover).performClick()
        waitUntil { a.supportFragmentManager.findFragmentById(R.id.FMContainer) is Fragment_Magazine }
        val rv = a.findViewById<RecyclerView>(R.id.rvMagazine)
        waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        return rv
    }
}

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    @Test
    fun articleRowOpensDetailWithLoadedEntryGalleryAndImageViewer() {
        Backend.server
        val a = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        val rows = IssueScreen.open(a)  // issue 201904, page order: 1007 (p.6) first
        IssueScreen.row(rows, 0).performClick()
        waitUntil { a.supportFragmentManager.findFragmentById(R.id.FMContainer) is Fragment_Detail }
        val detail = a.supportFragmentManager.findFragmentById(R.id.FMContainer) as Fragment_Detail
        // Two entries: going from a cover to the issue and from a row to the detail each adds one.
        assertEquals(2, a.supportFragmentManager.backStackEntryCount)
        // ShadowLog keeps the log lines, and a view_item event naming 1007 must appear under the
        // FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("view_item") && it.msg.contains("1007") })

        waitUntil { detail.data?.id == "1007" }  // the full entry from getEbook
        val v = detail.view!!
        fun text(id: Int) = v.findViewById<TextView>(id).text.toString()
        assertTrue(text(R.id.txtTitleDetail).startsWith("พาชมบูธ Toyota & Lexus"))
        assertEquals("ฉบับที่ 125 | หน้าที่ 6", text(R.id.txtIssueDetail))
        assertTrue(text(R.id.txtWriterDetail).startsWith("โดย "))

        val pager = v.findViewById<ViewPager>(R.id.vpGalleryDetail)
        assertEquals(10, pager.adapter!!.count)  // 12 images, at most 10 pages
        // Pager children exist only after layout, so the whole view is laid out inside the wait
        // before the first page is tapped.
        waitUntil { IssueScreen.layOut(v); pager.childCount > 0 }
        pager.getChildAt(0).performClick()
        val image = shadowOf(a).nextStartedActivity
        assertEquals(Activity_Image::class.java.name, image.component!!.className)
        // The image viewer receives the first gallery entry in its "image" extra.
        assertEquals(detail.data!!.gallery!![0], image.getStringExtra("image"))

        v.findViewById<View>(R.id.btnNaiin).performClick()
        val store = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store button starts a VIEW Intent whose URL ends with the issue id, 201904.
        assertEquals("https://www.book-shop.example/201904", store.dataString)
    }
}
