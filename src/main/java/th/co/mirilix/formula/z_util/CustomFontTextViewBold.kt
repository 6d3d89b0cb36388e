package th.co.mirilix.formula.z_util

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * A TextView in the app's font from assets (imc_bold.otf).
 */
class CustomFontTextViewBold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    init {
        typeface = Typeface.createFromAsset(context.assets, "imc_bold.otf")
    }
}
