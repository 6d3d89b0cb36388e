/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript enabled, under a
 * toolbar with up navigation. The swipe-refresh layout serves only as a loading indicator: it
 * starts spinning before the load, and the first finished page stops and disables it. Links open
 * inside the same WebView.
 */
package th.co.mirilix.formula.webview

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlinx.android.synthetic.main.activity_webview.*

import th.co.mirilix.formula.R

class Activity_Webview : AppCompatActivity() {

    val activity: Activity_Webview = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        swipeWebview.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        swipeWebview.isRefreshing = true


        setSupportActionBar(toolbarWebview)
        activity.supportActionBar!!.setHomeButtonEnabled(true)
        activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        activity.supportActionBar!!.title = getString(R.string.BAR_TITLE_DETAIL)


        // This is null when the extra is absent.
        var url = intent.getStringExtra("url")
        webview.getSettings().setJavaScriptEnabled(true)
        webview!!.webViewClient = object: WebViewClient() {
            // Loading the URL in this view and returning true keeps navigation inside the WebView
            // instead of handing the link to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                view?.loadUrl(request!!.url.toString())
                return true
            }

            override fun onPageFinished(view: WebView, gUrl: String) {
                swipeWebview.isRefreshing = false
                // Disabling blocks pull-to-refresh, so the spinner does not reappear for later
                // navigations.
                swipeWebview.isEnabled=false
            }

        }
        webview!!.loadUrl(url)


    }
}
