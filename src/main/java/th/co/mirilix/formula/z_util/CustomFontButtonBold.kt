package th.co.mirilix.formula.z_util

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet

/**
 * A Button in the app's font from assets (imc_bold.otf).
 */
class CustomFontButtonBold @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    init {
        typeface = Typeface.createFromAsset(context.assets, "imc_bold.otf")
    }
}
