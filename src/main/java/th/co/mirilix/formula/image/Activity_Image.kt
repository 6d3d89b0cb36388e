/*
 * Shows one image, whose URL comes from the "image" intent extra, at full screen in a zoomable
 * view. onCreate first reads the screen size and sizes the view to match, then Glide loads the URL
 * into that same view with a placeholder and error thumbnail and a cross-fade.
 */
package th.co.mirilix.formula.image

import android.graphics.Point
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import th.co.mirilix.formula.R
import th.co.mirilix.formula.z_util.CustomScaleImageView

class Activity_Image : AppCompatActivity() {

    /**
     * Holds this activity, used as the Glide context below.
     */
    val activity: Activity_Image = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)

        val url = intent.getStringExtra("image")

        // The size is in pixels, so a 1080x1920 screen gives the view a 1080 by 1920 layout.
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        val imageViewScale = findViewById<CustomScaleImageView>(R.id.imgScale)

        // Stretch the zoomable image view to the full screen size
        val layoutParams = FrameLayout.LayoutParams(size.x, size.y)
        imageViewScale.layoutParams = layoutParams

        // With DiskCacheStrategy.NONE the image is fetched again on every open, and fitCenter
        // keeps the whole image visible.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .fitCenter()
            .error(R.mipmap.thumb_formula)
            .placeholder(R.mipmap.thumb_formula)

        // This looks up the same imgScale view that was sized above.
        Glide.with(activity)
            .load(url)
            .apply(options)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(findViewById<CustomScaleImageView>(R.id.imgScale))

    }




}
