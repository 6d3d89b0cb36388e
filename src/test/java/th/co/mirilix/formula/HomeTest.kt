/*
 * Robolectric tests of the Home screen: the ads pager in the header, the issue list grouped by
 * year, the checkout link saved to preferences, and pull-to-refresh. They also cover how the
 * header reacts to no ads, a failed ads request, one ad and twelve ads. setAdsSuccess is called
 * directly with built Gson_Param_Ads lists to drive the header without the server. Helpers read
 * texts from bound rows, find the pager child showing a given ad title, and measure the page
 * indicator, whose width stays zero until it is bound to the pager.
 */
package th.co.mirilix.formula

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.rd.PageIndicatorView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.formula.home.Fragment_Home
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.z_model.Gson_Param_Ads
import th.co.mirilix.formula.z_service.APIService

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private fun start(): Activity_Main = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
    /**
     * The cast holds only while Home is the fragment in FMContainer.
     */
    private fun home(a: Activity_Main) = a.supportFragmentManager.findFragmentById(R.id.FMContainer) as Fragment_Home
    /**
     * Expects every row to have a bound view holder; a row without one fails on !!.
     */
    private fun texts(rv: RecyclerView, id: Int) =
        (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }
    /**
     * Looks only at the pager's current child views, so an ad page the adapter has not created
     * gives null.
     */
    private fun pageShowing(pager: ViewPager, title: String) =
        (0 until pager.childCount).map { pager.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.txtDetailAds).text == title }
    /** Dots take width only once the indicator is attached to the pager. */
    private fun indicatorAttached(v: View) = v.findViewById<PageIndicatorView>(R.id.indicatorHome)
        .apply { measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED) }.measuredWidth > 0

    /**
     * n empty DataAds entries; these checks depend only on the count.
     */
    private fun ads(n: Int) = Gson_Param_Ads(ArrayList((1..n).map { Gson_Param_Ads.DataAds() }))
    private fun shown(v: View, id: Int) = v.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun homeShowsAdsAndIssuesByYearStoresCheckoutAndRefreshes() {
        Backend.server
        val activity = start()
        val rvMain = activity.findViewById<RecyclerView>(R.id.rvMain)
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        // childCount > 1 waits until the pager has built a page beyond the current one, so
        // pageShowing can find a neighbouring ad.
        waitUntil { (rvMain.adapter?.itemCount ?: 0) > 0 && pager.adapter != null && pager.childCount > 1 }

        // ads header: 3 pages with indicator; the banner hides its text panel; a linked ad opens its link
        assertTrue(shown(activity.window.decorView, R.id.appBarHome))
        assertEquals(3, pager.adapter!!.count)
        assertTrue(indicatorAttached(activity.window.decorView))
        assertFalse(shown(pageShowing(pager, "สมัครสมาชิกรายปีลด 30%")!!, R.id.lnAds))
        val linked = pageShowing(pager, "Toyota Camry 2.5 HV")!!
        // The linked ad's panel must have a positive height, not just be VISIBLE with zero size.
        assertTrue(shown(linked, R.id.lnAds) && linked.findViewById<View>(R.id.lnAds).layoutParams.height > 0)
        linked.performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://www.magazine.example/article/1010", view.dataString)
        // With activity checking on, the second click meets an Intent that nothing resolves; the
        // test passes only if that tap does not crash, and checking is then turned off again.
        shadowOf(activity.application).checkActivities(true)  // no app here handles the link
        linked.performClick()
        shadowOf(activity.application).checkActivities(false)
        // Jumps to page 2 without smooth scrolling; the wait lets the pager create that page's
        // view.
        pager.setCurrentItem(2, false)
        waitUntil { pageShowing(pager, "รวมรถใหม่ทุกค่ายในงาน") != null }
        // performClick returns false when no click listener is set, so the linkless ad has none.
        assertFalse(pageShowing(pager, "รวมรถใหม่ทุกค่ายในงาน")!!.performClick()) // no link: no tap action
        // An empty queue here shows the linkless tap started nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        // magazines grouped by year, newest first, each a row of covers
        assertEquals(listOf("2019", "2018"), texts(rvMain, R.id.txtTitle))
        // Position 1 is 2018; its nested rvYear list holds that year's covers, newest month first.
        val y2018 = rvMain.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.rvYear)
        assertEquals(listOf("ฉบับเดือน ธันวาคม", "ฉบับเดือน พฤศจิกายน"), texts(y2018, R.id.txtMag))

        // checkout link from config
        val prefs = activity.getSharedPreferences(activity.getString(R.string.CONFIG_USER), 0)
        assertEquals("https://www.checkout.example/", prefs.getString(activity.getString(R.string.KEYWORD_CHECKOUT), null))

        // pull to refresh: the swipe's listener reloads everything
        prefs.edit().clear().commit()
        rvMain.adapter = null
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeMain)
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads mListener
        // to fire the refresh as a pull would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The indicator is on right after onRefresh and must be off once the reload finishes, as
        // checked below.
        assertTrue(swipe.isRefreshing)
        waitUntil { rvMain.adapter != null && prefs.contains(activity.getString(R.string.KEYWORD_CHECKOUT)) }
        // Two year rows again, 2019 and 2018.
        assertEquals(2, rvMain.adapter!!.itemCount)
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun emptyOrFailedAdsHideHeaderAndPagerKeepsItsLimits() {
        Backend.server
        val live = start()
        waitUntil { live.findViewById<ViewPager>(R.id.viewpager).adapter != null }
        // Zero ads hide both the header and its frame.
        home(live).setAdsSuccess(ads(0))
        assertFalse(shown(live.window.decorView, R.id.appBarHome) || shown(live.window.decorView, R.id.frame))

        // the ads request fails (nothing listens at the API address)
        val api = System.getProperty(APIService.API_PROPERTY)
        // Opening and closing a ServerSocket on port 0 gives a free port that nothing listens on
        // afterwards, so connections there are refused.
        val dead = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty(APIService.API_PROPERTY, "http://127.0.0.1:$dead")
        // APIService reads the property on every createService call, so it is restored in finally;
        // otherwise later requests would go to the dead port.
        val activity = try {
            // Waits for appBarHome to become GONE, which is what the failed ads request leads to.
            start().also { a -> waitUntil { a.findViewById<View>(R.id.appBarHome).visibility == View.GONE } }
        } finally {
            System.setProperty(APIService.API_PROPERTY, api)
        }
        val root = activity.window.decorView
        assertFalse(shown(root, R.id.frame))

        // one ad: no indicator; twelve ads: at most 10 pages, with indicator
        val pager = activity.findViewById<ViewPager>(R.id.viewpager)
        // One ad gives a single page and leaves the indicator unattached.
        home(activity).setAdsSuccess(ads(1))
        assertTrue(shown(root, R.id.frame) && pager.adapter!!.count == 1 && !indicatorAttached(root))
        assertTrue(shown(root, R.id.appBarHome) && root.findViewById<View>(R.id.appBarHome).layoutParams.height > 0)
        // Twelve ads are capped at 10 pages, and the indicator is attached.
        home(activity).setAdsSuccess(ads(12))
        assertTrue(pager.adapter!!.count == 10 && indicatorAttached(root))
    }
}
