/*
 * Applies a given Typeface to spanned text for both drawing and measuring, and fakes any bold or
 * italic that the previous typeface had and the new one lacks.
 */
package th.co.mirilix.formula.z_util

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldStyle: Int
        val old = paint.typeface
        oldStyle = old?.style ?: 0

        // These are the style bits the old typeface has and the new one lacks. An old BOLD_ITALIC
        // (3) with a new ITALIC (2) gives 3 and not 2 = 1, so only bold is faked. A null old
        // typeface gives 0, and nothing is faked.
        val fake = oldStyle and tf.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.setTypeface(tf)
    }
}
