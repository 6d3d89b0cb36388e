/*
 * Feeds a ViewPager of advertisements from gallery.ads, capped at ten pages. For each position,
 * instantiateItem inflates a fresh page and fills it with the ad's image, name and title. It also
 * makes the page open the ad's link when there is one, adds the page to the container and returns
 * the page view itself as the key. isViewFromObject matches pages by that identity, and
 * destroyItem removes the same view. Pages are never reused, so every visit to a position rebuilds
 * the page and reloads its image.
 */
package th.co.mirilix.formula.home

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.support.v4.view.PagerAdapter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import th.co.mirilix.formula.R
import th.co.mirilix.formula.z_model.Gson_Param_Ads

class PagerAdapter_Ads(val context: Activity, var gallery: Gson_Param_Ads) : PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    // Shows at most 10 ads
    override fun getCount(): Int {
        // A null list gives no pages. 14 ads give 10 pages and 7 ads give 7, and positions 0 to 9
        // index gallery.ads directly.
        var size = 0
        if (gallery.ads != null) {
            size = if (gallery.ads!!.size <= 10) {
                gallery.ads!!.size

            } else {
                10
            }
        }
        return size
    }

    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {

        val inflater = LayoutInflater.from(context)
        val lnAds = inflater.inflate(R.layout.gallery_home, viewGroup, false)

        val img = lnAds.findViewById<ImageView>(R.id.imgCoverAds)
        val txtTitle = lnAds.findViewById<TextView>(R.id.txtTitleAds)
        val txtDetail = lnAds.findViewById<TextView>(R.id.txtDetailAds)
        val layout = lnAds.findViewById<LinearLayout>(R.id.lnAds)

        if ((gallery.ads != null)) {

            // A null link becomes an empty string and so counts as blank below.
            var url = gallery.ads!![position].link ?: ""

            // Only a non-blank link makes the page clickable, and it opens with ACTION_VIEW in
            // whatever app handles the URI; when no app handles it, the tap does nothing.
            if (url.trim().isNotEmpty()) {
                lnAds.setOnClickListener {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    try {
                        context.startActivity(i)
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            }
        }

        val display = context.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        // Text panel spans the screen width, pinned to the bottom: the part of the 3:2 header below
        // a 16:9 image
        val params = FrameLayout.LayoutParams(size.x, (size.x * 2 / 3 - size.x / 1.77f).toInt(), Gravity.BOTTOM)
        // A width of 1080 gives 1080*2/3 = 720 in integer math, minus 1080/1.77 ≈ 610.17, so the
        // panel is 109 pixels tall after truncation.
        layout.layoutParams = params

        // Neither the disk cache nor the memory cache is used, so each page fetches its image
        // anew; centerCrop fills the view and cuts off the overflow.
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .centerCrop()

        gallery.let {
            it.ads?.let { it1 ->
                val data = it1[position]
                val type = data.type
                // Only the exact type "banner" hides the text panel, leaving the image alone; any
                // other type, or a null type, keeps the panel.
                if ((type == "banner")) {
                    layout.visibility = View.GONE
                }
                Glide.with(context).load(it.ads?.get(position)?.image)
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(img)
                txtTitle.text = it.ads?.get(position)?.name
                txtDetail.text = it.ads?.get(position)?.title
            }
        }

        viewGroup.addView(lnAds)
        return lnAds

    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }
}
