/*
 * Sets up the app's main screen: a five-tab bottom bar that swaps fragments, a guest ID kept in
 * preferences, and a Play Billing check that sets the VIP flag from the user's subscriptions.
 * onCreate runs these steps in order. The billing connection is asynchronous, so checkHistory runs
 * later, from the connection callback. When at least one subscription is found, its receipt is
 * passed to ViewModel_Payment. The tab listener tracks the open tab in currentPosition, so tapping
 * the tab already shown does not rebuild its fragment.
 */
package th.co.mirilix.formula.main

import android.graphics.Typeface
import android.os.Bundle
import android.arch.lifecycle.Observer
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.jakewharton.threetenabp.AndroidThreeTen

import kotlinx.android.synthetic.main.activity_main.*

import org.threeten.bp.Instant

import th.co.mirilix.formula.R
import th.co.mirilix.formula.bookmark.Fragment_Bookmark
import th.co.mirilix.formula.bookstore.Fragment_Bookstore
import th.co.mirilix.formula.detail.ViewModel_Payment
import th.co.mirilix.formula.explore.Fragment_Explore
import th.co.mirilix.formula.home.Fragment_Home
import th.co.mirilix.formula.more.Fragment_More
import th.co.mirilix.formula.z_model.Gson_Param_Payment
import th.co.mirilix.formula.z_util.JPreference
import th.co.mirilix.formula.z_util.Util
import th.co.mirilix.formula.z_util.date
import th.co.mirilix.formula.z_util.md5

/**
 * Implements PurchasesUpdatedListener so the activity itself can be passed to the BillingClient
 * builder in loadProductIAB.
 */
class Activity_Main : AppCompatActivity(), PurchasesUpdatedListener {

    val activity:Activity_Main = this

    /**
     * Left empty. The VIP flag is set only by checkHistory, from the subscription query, and not
     * by purchase update events.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {

    }

    /**
     * Assigned in loadProductIAB from onCreate. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient
    /**
     * Assigned only in updateTransaction, so it stays uninitialised when no subscription is found.
     */
    lateinit var viewPayment:ViewModel_Payment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // The ThreeTen backport must be initialised before genGuestID calls Instant.now.
        AndroidThreeTen.init(this)

        genGuestID()
        loadProductIAB()

        setupNavigationBottomBar()
        // Must come after setupNavigationBottomBar, so the listener is already installed when tab
        // 0 is selected.
        setDefaultNavBottomBar()
    }

    /**
     * Writes a guest ID only when the stored value is null or empty, so later launches keep the
     * first ID. The ID is the md5 of the current instant's ISO-8601 text.
     */
    fun genGuestID(){
        val prefUser = JPreference(activity, resources.getString(R.string.CONFIG_USER))
        if(prefUser.getString(resources.getString(R.string.KEYWORD_GUESTID),"").isNullOrEmpty()){
            prefUser.putString(resources.getString(R.string.KEYWORD_GUESTID), md5(Instant.now().toString()))
        }
    }
    /**
     * startConnection returns at once. checkHistory runs later from onBillingSetupFinished, and
     * only when the response is OK and the client reports ready.
     */
    fun loadProductIAB(){

        billingClient= BillingClient.newBuilder(activity).setListener(this).build()
        billingClient.startConnection(object :BillingClientStateListener{

            override fun onBillingSetupFinished(@BillingClient.BillingResponse billingResponseCode: Int) {
                if(billingResponseCode == BillingClient.BillingResponse.OK){
                    Log.v("BILLING", "OK")
                    if(billingClient.isReady){
                        checkHistory()
                    }else{
                        Log.v("BILLING", "Client not ready")
                    }
                }else{
                    Log.v("BILLING","BillingResponse "+ billingResponseCode)
                }
            }
            // Only shows a toast. Nothing reconnects here, so the VIP flag keeps whatever value
            // was last set.
            override fun onBillingServiceDisconnected() {
                Toast.makeText(activity, "BILLING | DISCONNECT", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Clears VIP first, so a failed query or an empty subscription list leaves the flag false.
     * Only a non-empty result turns it back on.
     */
    private fun checkHistory() {
        setVIPDeactive()
        val purchases =   billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (purchases.responseCode == BillingClient.BillingResponse.OK) {
            val listPurc = purchases.purchasesList

            if(listPurc!=null&&listPurc.size>0){

                setVipActive()
                // Only the first purchase in the list is sent on, even if there are several.
                updateTransaction(listPurc[0])
            }
        }
    }

    fun setVipActive(){
        Util.setVip(activity,true)
    }

    fun setVIPDeactive(){
        Util.setVip(activity,false)
    }

    /**
     * Builds a new ViewModel_Payment on every call and registers an observer that does nothing
     * with the result. A missing originalJson is sent as an empty receipt.
     */
    fun updateTransaction(it:Purchase){
        val productID = it.sku
        val orderId = it.orderId
        val receipt = it.originalJson ?: ""
        val productDate = date(it.purchaseTime)

        viewPayment = ViewModel_Payment(lifecycle,activity)
        viewPayment.resultMutableLiveResult.observe(activity, Observer<Gson_Param_Payment>{
        })

        viewPayment.sendSuccessTransaction(receipt)
    }

    /****************************************************************
     * Bottom Navigation
     */
    var currentPosition = -1
    /**
     * Adds the five tabs in order, so positions 0 to 4 map to Home, Bookmark, Explore, Bookstore
     * and More in the listener below. It also sets the bar's colours, sizes and bold asset font.
     */
    fun setupNavigationBottomBar() {
        // Defined Tab
        val item1 = AHBottomNavigationItem(
            "Home",
            R.mipmap.tab_home
        )
        val item2 = AHBottomNavigationItem(
            "Bookmark",
            R.mipmap.tab_bookmark
        )
        val item3 = AHBottomNavigationItem(
            "Explore",
            R.mipmap.tab_explore
        )
        val item4 = AHBottomNavigationItem(
            "Bookstore",
            R.mipmap.tab_bookstore
        )
        val item5 = AHBottomNavigationItem(
            "More",
            R.mipmap.tab_more
        )
        // Add Items Tab
        bottomNavigationMain.addItem(item1)
        bottomNavigationMain.addItem(item2)
        bottomNavigationMain.addItem(item3)
        bottomNavigationMain.addItem(item4)
        bottomNavigationMain.addItem(item5)
        // Configure
        bottomNavigationMain.setDefaultBackgroundColor(ContextCompat.getColor(this, R.color.bottombar))
        bottomNavigationMain.setBehaviorTranslationEnabled(true)
        bottomNavigationMain.setUseElevation(true)

        bottomNavigationMain.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW

        bottomNavigationMain.setAccentColor(ContextCompat.getColor(this, R.color.colorPrimary))
        bottomNavigationMain.setInactiveColor(ContextCompat.getColor(this, R.color.inactive))
        bottomNavigationMain.setTitleTextSize(resources.getDimension(R.dimen.h3), resources.getDimension(R.dimen.h4))
        val fontBold = Typeface.createFromAsset(assets,"imc_bold.otf")
        bottomNavigationMain.setTitleTypeface(fontBold)

        // Example: currentPosition starts at -1. Selecting position 0 creates Fragment_Home and
        // sets currentPosition to 0. Tapping tab 0 again matches none of the checks, so
        // fragmentNext stays null and no transaction runs.
        bottomNavigationMain.setOnTabSelectedListener(object : AHBottomNavigation.OnTabSelectedListener {
            override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
                if (position >= 0) {
                    val title = bottomNavigationMain.getItem(position).getTitle(this@Activity_Main)
                    var fragmentNext: Fragment? = null
                    if (position == 0 && currentPosition != position){
                        fragmentNext = Fragment_Home.newInstance()
                    }
                    if (position == 1 && currentPosition != position){
                        fragmentNext = Fragment_Bookmark.newInstance()
                    }
                    if (position == 2 && currentPosition != position){
                        fragmentNext = Fragment_Explore.newInstance()
                    }
                    if (position == 3 && currentPosition != position){
                        fragmentNext = Fragment_Bookstore.newInstance()
                    }
                    if (position == 4 && currentPosition != position){
                        fragmentNext = Fragment_More.newInstance()
                    }
                    // currentPosition is updated only when a fragment is actually swapped into
                    // FMContainer.
                    if (fragmentNext != null){
                        currentPosition = position
                        val st = supportFragmentManager.beginTransaction()
                        st.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                        st.replace(R.id.FMContainer, fragmentNext)
                        st.commit()
                    }
                }
                // Returning true lets the bar mark the tab as selected in every case, including
                // reselection.
                return true
            }
        })
    }
    fun setDefaultNavBottomBar() {
        bottomNavigationMain.currentItem = 0
    }

    override fun onBackPressed() {
        Util.exit(activity)
    }
}
