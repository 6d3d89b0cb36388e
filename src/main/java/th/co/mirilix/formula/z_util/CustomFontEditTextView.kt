package th.co.mirilix.formula.z_util

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

/**
 * A EditText in the app's font from assets (psl.ttf).
 */
class CustomFontEditTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    init {
        typeface = Typeface.createFromAsset(context.assets, "psl.ttf")
    }
}
