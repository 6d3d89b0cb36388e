/*
 * Builds ready-made view animations: splash entrances, a staggered entrance for list children,
 * bubble scale pops, slides, and height-based expand and collapse. Each call returns a new,
 * unstarted animation that the caller attaches to a view, and nothing is shared between calls.
 * Offsets given to TranslateAnimation as four floats are absolute pixels, so a slide covers the
 * same distance whatever the size of the view.
 */
package th.co.mirilix.formula.z_util

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LayoutAnimationController
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.Transformation
import android.view.animation.TranslateAnimation

class JAnimation(internal var context: Context) {

    /**
     * Fades in over 1000 ms while rising from 1000 px below, with strong deceleration, over the
     * first 500 ms. The third part holds alpha at 1 from 1000 to 1500 ms, so the whole set runs
     * for 1500 ms.
     */
    fun animateSplash() : AnimationSet {
        var t1 : Long = 1000
        var t2 : Long = 500

        var animationSet = AnimationSet(context, null)

        var animationFadeIn = AlphaAnimation(0.0f , 1.0f)

        var animationLiftUp = TranslateAnimation(0.0f , 0.0f , 1000.0f , 0.0f)
        animationLiftUp.interpolator = DecelerateInterpolator(4.0f)

        var animationFadeOut = AlphaAnimation(1.0f , 1.0f)
        animationFadeOut.startOffset = t1

        // Sequence running.
        animationFadeIn.duration = t1
        animationSet.addAnimation(animationFadeIn)

        animationLiftUp.duration = t2
        animationSet.addAnimation(animationLiftUp)

        animationFadeOut.duration = t2
        animationSet.addAnimation(animationFadeOut)

        return animationSet
    }

    /**
     * Fades in while shrinking about its center from three times its size to normal over 1000 ms.
     * The overshoot carries it slightly past normal size before it settles, and the last part
     * holds alpha at 1 until 2000 ms.
     */
    fun animateSplash2() : AnimationSet {
        var t1 : Long = 1000;

        var animationSet = AnimationSet(context, null)

        var animationFadeIn = AlphaAnimation(0.0f , 1.0f)
        animationFadeIn.duration = t1
        animationSet.addAnimation(animationFadeIn)

        var animationScaleUp = ScaleAnimation(3.0f, 1.0f, 3.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animationScaleUp.duration = t1
        animationScaleUp.interpolator = OvershootInterpolator()
        animationSet.addAnimation(animationScaleUp)

        var animationFadeOut = AlphaAnimation(1.0f , 1.0f)
        animationFadeOut.startOffset = t1
        animationFadeOut.duration = t1
        animationSet.addAnimation(animationFadeOut)

        return animationSet
    }

    fun animateRecyclerView() : LayoutAnimationController {
        val t1 : Long = 300

        var animationSet = AnimationSet(true)
        var animationFadeIn = AlphaAnimation(0.0f, 1.0f)
        animationFadeIn.duration = t1
        animationFadeIn.fillAfter = true
        animationSet.addAnimation(animationFadeIn)

        val animationLiftUp  = TranslateAnimation(0.0f, 0.0f, 500.0f, 0.0f)
        animationLiftUp.interpolator = DecelerateInterpolator(4.0f)
        animationLiftUp.duration = t1
        animationSet.addAnimation(animationLiftUp)

        // The 0.25 delay is a fraction of the 300 ms child duration, so each child starts 75 ms
        // after the one before it, and the fourth child begins at 225 ms.
        return LayoutAnimationController(animationSet, 0.25f)
    }



    /**
     * Grows about its center from nothing to full size over 400 ms, and the overshoot takes it
     * slightly past full size before it settles.
     */
    fun animateBubbleIn() : ScaleAnimation {
        var t1 : Long = 400;

        var animationScaleIn = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animationScaleIn.duration = t1
        animationScaleIn.interpolator = OvershootInterpolator()

        return animationScaleIn
    }

    /**
     * Works as a pulse that starts at 120% and settles back to normal size.
     */
    fun animateBubble() : ScaleAnimation {
        var t1 : Long = 400;

        var animationScaleIn = ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animationScaleIn.duration = t1
        animationScaleIn.interpolator = OvershootInterpolator()

        return animationScaleIn
    }

    fun animateBubbleOut() : ScaleAnimation {
        var t1 : Long = 400;

        var animationScaleIn = ScaleAnimation(1.2f, 0.0f, 1.2f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animationScaleIn.duration = t1
        animationScaleIn.interpolator = OvershootInterpolator()

        return animationScaleIn
    }

    fun animationFragmentSlideUp() : TranslateAnimation {
        var animationLiftUp = TranslateAnimation(0.0f , 0.0f , 600.0f , 0.0f)
        animationLiftUp.interpolator = DecelerateInterpolator(4.0f)
        animationLiftUp.duration = 1000
        return animationLiftUp
    }

    fun animationBarSlideUp() : TranslateAnimation {
        var animationLiftUp = TranslateAnimation(0.0f , 0.0f , 200.0f , 0.0f)
        animationLiftUp.interpolator = DecelerateInterpolator(4.0f)
        animationLiftUp.duration = 400
        return animationLiftUp
    }

    /**
     * Moves the view from its place to 200 px lower, the mirror of the slide-up above.
     */
    fun animationBarSlideDown() : TranslateAnimation {
        var animationLiftUp = TranslateAnimation(0.0f , 0.0f , 0.0f , 200.0f)
        animationLiftUp.interpolator = DecelerateInterpolator(4.0f)
        animationLiftUp.duration = 400
        return animationLiftUp
    }

    /**
     * Reveals the view by growing its height from 1 px to its natural height over 350 ms. The
     * view's parent must be a View that has already been laid out, because its width fixes the
     * measurement. The caller then starts the returned animation on v.
     */
    fun expand(v: View): Animation {
        // Measured as it will lay out: its parent's width exactly, and as tall as its content.
        v.measure(View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val targetHeight = v.measuredHeight

        v.layoutParams.height = 1
        v.visibility = View.VISIBLE
        val a = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The height follows progress, so a 200 px target is 100 px at the halfway point.
                // On the last frame the height switches to WRAP_CONTENT, so the view keeps
                // resizing with its content afterwards.
                v.layoutParams.height = if (interpolatedTime == 1f)
                    WRAP_CONTENT
                else
                    (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        a.duration = 350
        return a
    }

    /**
     * Shrinks the view from its current measured height toward zero over 350 ms and sets it to
     * GONE on the final frame. The view must already have been measured, since a measured height
     * of 0 gives no visible shrink.
     */
    fun collapse(v: View): Animation {
        val initialHeight = v.measuredHeight

        val a = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    v.visibility = View.GONE
                } else {
                    // For a view that starts at 200 px, a quarter of the way through the height is
                    // 200 - 50 = 150 px.
                    v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                    v.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        a.duration = 350
        return a
    }

}
