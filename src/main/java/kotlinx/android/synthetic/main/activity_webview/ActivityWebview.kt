// The view accessors that the Kotlin Android Extensions plugin (removed from Kotlin) generated for
// layout activity_webview, written as it generated them.
package kotlinx.android.synthetic.main.activity_webview

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.Toolbar
import android.webkit.WebView
import th.co.mirilix.formula.R

val Activity.swipeWebview: SwipeRefreshLayout
    get() = findViewById(R.id.swipeWebview)

val Activity.toolbarWebview: Toolbar
    get() = findViewById(R.id.toolbarWebview)

val Activity.webview: WebView
    get() = findViewById(R.id.webview)
