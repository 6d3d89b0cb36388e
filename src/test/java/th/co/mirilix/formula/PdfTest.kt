/*
 * Follows the read button of issue 201811 into Activity_Pdf and checks several things. These are
 * the download into the app's files dir, the page counter and thumbnail highlight, reuse of an
 * already downloaded file, pruning of old issue folders, and the storage-permission request.
 * readIntent drives Home to capture the intent that the issue screen starts. open builds
 * Activity_Pdf from that intent, and tests call grantStorage before open when they want no
 * permission prompt.
 */
package th.co.mirilix.formula

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.formula.home.Adapter_RecyclerView_Cover
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.pdf.Activity_Pdf
import th.co.mirilix.formula.pdf.Adapter_RecyclerView_Pdf
import java.io.File

/**
 * The PDF reader. Pages are counted and measured by the PdfRenderer stand-in
 * (stubs/shadows), so ViewModel_PDF posts one thumbnail a page; a thumbnail tap moves the PDFView
 * stand-in, whose page-change reports Activity_Pdf wires to txtPDFCount and the highlight.
 */
@RunWith(RobolectricTestRunner::class)
class PdfTest {

    /**
     * A fixed 1080 by 1920 measure and layout makes a RecyclerView bind holders, without which
     * findViewHolderForAdapterPosition returns null.
     */
    private fun layoutPass(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 1920)
    }

    /** Home → cover of [issue] → read button: the intent the issue screen starts. */
    private fun readIntent(issue: String): Intent {
        Backend.server
        val main = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        val rvMain = main.findViewById<RecyclerView>(R.id.rvMain)
        var cover: View? = null
        // On each try, lays out Home and every bound year row, then looks for the cover whose year
        // and month strings join to the issue, such as 2018 and 11 giving 201811.
        waitUntil {
            layoutPass(rvMain)
            for (i in 0 until (rvMain.adapter?.itemCount ?: 0)) {
                // Year rows that are not bound yet are skipped until a later try.
                val rv = rvMain.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<RecyclerView>(R.id.rvYear) ?: continue
                layoutPass(rv)
                val pos = (rv.adapter as Adapter_RecyclerView_Cover).param.indexOfFirst { it.magazine_year + it.magazine_month == issue }
                if (pos >= 0) cover = rv.findViewHolderForAdapterPosition(pos)?.itemView
            }
            cover != null
        }
        cover!!.performClick()
        // The button becomes clickable only once the issue screen has a PDF link.
        waitUntil { main.findViewById<View>(R.id.fabBtn)?.isClickable == true }
        main.findViewById<View>(R.id.fabBtn).performClick()
        return shadowOf(main).nextStartedActivity
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(Activity_Pdf::class.java, intent).setup().get()

    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun counter(a: Activity_Pdf) = a.findViewById<TextView>(R.id.txtPDFCount).text.toString()

    /**
     * The download lands in formula/<issue>/<issue>.pdf under filesDir.
     */
    private fun pdfFile() = File(RuntimeEnvironment.getApplication().filesDir, "formula/201811/201811.pdf")

    @Test
    fun readButtonDownloadsPdfAndShowsPageCounter() {
        val intent = readIntent("201811")
        grantStorage()
        val pdf = open(intent)
        // The counter reads current page over page count, so a four-page file opens at 1/4.
        waitUntil { counter(pdf) == "1/4" }
        // The saved file is byte-for-byte the server's copy.
        assertArrayEquals(File("stubs/server/pdf/201811.pdf").readBytes(), pdfFile().readBytes())
        assertEquals("ฉบับที่ 120", pdf.findViewById<TextView>(R.id.txtIssue).text.toString())
        val rvPdf = pdf.findViewById<RecyclerView>(R.id.rvPdf)
        waitUntil { rvPdf.adapter?.itemCount == 4 }
        val thumbnails = (rvPdf.adapter as Adapter_RecyclerView_Pdf).param
        // status marks the thumbnail of the current page, and only the first is marked at start.
        assertEquals(listOf(true, false, false, false), thumbnails.map { it.status })
        layoutPass(rvPdf)
        rvPdf.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // currentPage is zero-based, so thumbnail 1 moves the view to the second page and the
        // counter to 2/4.
        assertEquals(1, pdf.findViewById<PDFView>(R.id.pdfView).currentPage)
        assertEquals("2/4", counter(pdf))
        assertEquals(listOf(false, true, false, false), thumbnails.map { it.status })
    }

    @Test
    fun secondOpenUsesTheDownloadedFile() {
        val intent = readIntent("201811")
        grantStorage()
        val first = open(intent)
        waitUntil { counter(first) == "1/4" }
        // If the second open downloaded again, the file's modified time would change, so an
        // unchanged time shows the file was reused.
        val old = 1_000_000_000_000L
        assertTrue(pdfFile().setLastModified(old))
        val again = open(intent)
        waitUntil { counter(again) == "1/4" }
        assertEquals(old, pdfFile().lastModified())
    }

    @Test
    fun moreThanTenEntriesDeletesOnlyTheOldest() {
        val intent = readIntent("201811")
        val root = File(RuntimeEnvironment.getApplication().filesDir, "formula")
        // Folders 200001 to 200011 get times one minute apart starting from the base, which makes
        // 200001 the oldest.
        val names = (1..11).map { "2000%02d".format(it) }
        names.forEachIndexed { i, name ->
            File(root, name).mkdirs()
            File(root, "$name/$name.pdf").writeText("%PDF")
            File(root, name).setLastModified(1_000_000_000_000L + i * 60_000L)
        }
        grantStorage()
        val pdf = open(intent)
        waitUntil { counter(pdf) == "1/4" }
        // Eleven old folders plus the new issue go over ten entries, and only the oldest folder,
        // 200001, is removed.
        assertEquals((names.drop(1) + "201811").sorted(), root.list()!!.sorted())
    }

    @Test
    fun withoutPermissionItIsAskedAndAnswerDecides() {
        val intent = readIntent("201811")
        val denied = open(intent)
        val request = shadowOf(denied).lastRequestedPermission
        // The request uses code 300; denying it finishes the activity before any file is written.
        assertEquals(300, request.requestCode)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        denied.onRequestPermissionsResult(300, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(denied.isFinishing)
        assertFalse(pdfFile().exists())

        val granted = open(intent)
        val perms = shadowOf(granted).lastRequestedPermission.requestedPermissions
        // Answering the same code with a grant lets the download run and the reader stay open.
        granted.onRequestPermissionsResult(300, perms, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { counter(granted) == "1/4" }
        assertFalse(granted.isFinishing)
        assertTrue(pdfFile().exists())
    }
}
