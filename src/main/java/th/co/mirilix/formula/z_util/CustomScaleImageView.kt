package th.co.mirilix.formula.z_util

import android.content.Context
import android.graphics.Matrix
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

/**
 * An ImageView that the user can pinch to zoom (1x to MAX_SCALE, about the fingers' focus) and
 * drag while zoomed. Back at 1x the image shows as its scale type lays it out.
 */
class CustomScaleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    var currentScale = 1f
    private val zoom = Matrix()

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val next = (currentScale * detector.scaleFactor).coerceIn(1f, MAX_SCALE)
            zoom.postScale(next / currentScale, next / currentScale, detector.focusX, detector.focusY)
            currentScale = next
            if (currentScale == 1f) zoom.reset()
            applyZoom()
            return true
        }
    })

    private val panDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (currentScale == 1f) return false
            zoom.postTranslate(-distanceX, -distanceY)
            applyZoom()
            return true
        }
    })

    private fun applyZoom() {
        imageMatrix = Matrix(zoom).apply { preConcat(baseMatrix()) }
        scaleType = if (currentScale == 1f) ScaleType.FIT_CENTER else ScaleType.MATRIX
    }

    /** The matrix that fit-center gives the drawable in this view, the base that the zoom scales. */
    private fun baseMatrix(): Matrix {
        val d = drawable ?: return Matrix()
        return Matrix().apply {
            setRectToRect(android.graphics.RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
                android.graphics.RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        panDetector.onTouchEvent(event)
        return true
    }

    companion object {
        const val MAX_SCALE = 4f
    }
}
