// The view accessors that the Kotlin Android Extensions plugin (removed from Kotlin) generated for
// layout activity_main, written as it generated them.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import th.co.mirilix.formula.R

val Activity.bottomNavigationMain: AHBottomNavigation
    get() = findViewById(R.id.bottomNavigationMain)
