/*
 * Lists subscription packages from ViewModel_Payment as buttons and runs the Play Billing
 * subscription flow for the one tapped. onCreate builds the BillingClient with this activity as
 * its purchase listener and starts the connection, then observes the product list and requests it.
 * Each button launches the flow for its product's sku. The outcome arrives in onPurchasesUpdated,
 * which either turns VIP on, reports the first purchase's JSON to the server and thanks the user,
 * or shows a failure text.
 */
package th.co.mirilix.formula.payment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

import th.co.mirilix.formula.R
import th.co.mirilix.formula.detail.ViewModel_Payment
import th.co.mirilix.formula.z_model.Gson_Param_Product
import th.co.mirilix.formula.z_util.CustomFontButton
import th.co.mirilix.formula.z_util.CustomFontTextView
import th.co.mirilix.formula.z_util.Util

class Activity_Package : AppCompatActivity(), PurchasesUpdatedListener {

    val activity: Activity_Package = this
    /**
     * Built and connected in onCreate; buy uses it, and it delivers purchase results back to this
     * activity through onPurchasesUpdated.
     */
    lateinit var billingClient: BillingClient
    lateinit var viewPayment: ViewModel_Payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_package)
        findViewById<View>(R.id.btnBackPackage)!!.setOnClickListener { finish() }

        billingClient = BillingClient.newBuilder(activity).setListener(this).build()
        billingClient.startConnection(object : BillingClientStateListener {
            // The setup response code is only logged; nothing else depends on it.
            override fun onBillingSetupFinished(billingResponseCode: Int) {
                Log.v("BILLING", "BillingResponse " + billingResponseCode)
            }

            override fun onBillingServiceDisconnected() {
                Log.v("BILLING", "DISCONNECT")
            }
        })

        viewPayment = ViewModel_Payment(lifecycle, activity)
        viewPayment.resultMutableLiveProduct.observe(activity, Observer { setProduct(it) })
        viewPayment.loadProduct()
    }

    /**
     * Old buttons are removed first, so each new product list replaces the screen rather than
     * adding to it; a null result or null list leaves the layout empty and shows the failure text.
     */
    fun setProduct(data: Gson_Param_Product?) {
        val lnPackage = findViewById<LinearLayout>(R.id.lnPackage)!!
        lnPackage.removeAllViews()
        if (data?.product == null) {
            showMessage("โหลดข้อมูลแพ็คเกจไม่สำเร็จ")
            return
        }
        for (product in data.product!!) {
            val btn = CustomFontButton(activity)
            // The label is the title, a space and the price, with missing parts left empty; for
            // example, title "A" and price "35" give "A 35".
            btn.text = "${product.title ?: ""} ${product.price ?: ""}"
            btn.setOnClickListener { buy(product.sku ?: "") }
            lnPackage.addView(btn)
        }
    }

    fun buy(sku: String) {
        // Every package is bought as a subscription (SkuType.SUBS); a product without a sku
        // launches with an empty one.
        val params = BillingFlowParams.newBuilder().setSku(sku).setType(BillingClient.SkuType.SUBS).build()
        billingClient.launchBillingFlow(activity, params)
    }

    /**
     * VIP is turned on only by an OK answer that carries a purchase.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null && purchases.isNotEmpty()) {
            Util.setVip(activity, true)
            // Only the first purchase in the list is reported to the server.
            viewPayment.sendSuccessTransaction(purchases[0].originalJson ?: "")
            showMessage("ขอบคุณที่สมัครสมาชิก")
        } else {
            showMessage("การสั่งซื้อไม่สำเร็จ")
        }
    }

    fun showMessage(text: String) {
        findViewById<CustomFontTextView>(R.id.txtPackage)!!.text = text
    }
}
