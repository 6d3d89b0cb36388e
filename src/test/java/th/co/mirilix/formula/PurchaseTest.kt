/*
 * Checks the billing paths: the package screen lists its products and a purchase that is not paid
 * fails, and the read button of paid issue 201905 either asks a non-VIP user to subscribe or opens
 * the reader. A test purchase added before the activity starts turns VIP on, and its receipt then
 * reaches the backend. startAndReadPaidIssue is the shared path from Home to the read button.
 * clear runs after each test, so a purchase added in one test never affects the next.
 */
package th.co.mirilix.formula

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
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
import th.co.mirilix.formula.magazine.Fragment_Magazine
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.payment.Activity_Package
import th.co.mirilix.formula.pdf.Activity_Pdf
import th.co.mirilix.formula.z_util.Util

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @After
    fun clear() = BillingClient.clearTestPurchases()

    @Test
    fun packageScreenListsProductsAndUnpaidPurchaseFails() {
        Backend.server
        val act = Robolectric.buildActivity(Activity_Package::class.java).setup().get()
        val ln = act.findViewById<LinearLayout>(R.id.lnPackage)
        // The screen shows one row per product, and the wait holds until both rows exist.
        waitUntil { ln.childCount == 2 }
        assertEquals(listOf("สมาชิก 6 เดือน ฿450.00", "สมาชิก 1 ปี ฿800.00"), shownTexts(ln))
        // Records how many transactions there are before the click; the same count afterwards
        // means the failed purchase sent nothing.
        val sent = Backend.server.transactions.size
        ln.getChildAt(0).performClick()
        assertEquals("การสั่งซื้อไม่สำเร็จ", act.findViewById<TextView>(R.id.txtPackage).text.toString())
        assertFalse(Util.getVip(act))
        assertEquals(sent, Backend.server.transactions.size)
    }

    /** Starts the app and taps the paid issue 201905 (first cover of the newest year) and its read button. */
    private fun startAndReadPaidIssue(): Activity_Main {
        Backend.server
        val act = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        val rvMain = act.findViewById<RecyclerView>(R.id.rvMain)
        waitUntil { rvMain.findViewHolderForAdapterPosition(0) != null }
        val covers = rvMain.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.rvYear)
        waitUntil { covers.findViewHolderForAdapterPosition(0) != null }
        covers.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Waits for the fragment's linkPDF to be non-empty before clicking the read button, since
        // the button does not open the reader without it.
        waitUntil { (act.supportFragmentManager.findFragmentById(R.id.FMContainer) as? Fragment_Magazine)?.linkPDF?.isNotEmpty() == true }
        act.findViewById<View>(R.id.fabBtn).performClick()
        return act
    }

    @Test
    fun unpaidHistoryKeepsVipOffAndPaidIssueBehindAlert() {
        val act = startAndReadPaidIssue()
        assertFalse(Util.getVip(act))
        assertNull(shadowOf(act).nextStartedActivity)
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        assertEquals(act.getString(R.string.Alert_PDF), alert.findViewById<TextView>(R.id.txtTrial).text.toString())
    }

    @Test
    fun testSetPurchaseTurnsVipOnOpensPaidIssueAndSendsReceipt() {
        // A purchase JSON with productId, orderId and purchaseTime, added with signature sig
        // before the activity starts.
        val json = "{\"productId\":\"formula.subscription.1year\",\"orderId\":\"GPA.1\",\"purchaseTime\":1546300800000}"
        BillingClient.addTestPurchase(Purchase(json, "sig"))
        val act = startAndReadPaidIssue()
        // With that purchase on record the user is VIP, so the paid issue opens the reader with
        // folder 201905.
        assertTrue(Util.getVip(act))
        val pdf = shadowOf(act).nextStartedActivity
        assertEquals(Activity_Pdf::class.java.name, pdf.component!!.className)
        assertEquals("201905", pdf.getStringExtra("folder"))
        // The receipt is matched by the key callback , trailing space included, holding the exact
        // purchase JSON; the last match must have ac set to payment_callback.
        waitUntil { Backend.server.transactions.any { it["callback "] == json } }
        assertEquals("payment_callback", Backend.server.transactions.last { it["callback "] == json }["ac"])
    }
}
