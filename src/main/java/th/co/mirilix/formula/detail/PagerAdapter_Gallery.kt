/*
 * Supplies the pages of a ViewPager from an array of image source strings, inflating the
 * gallery_detail layout once per page and loading one entry into its ImageView through Glide.
 * Images are fetched with disk and memory caching turned off, center-cropped and cross-faded in.
 * instantiateItem adds each page to the container and returns the page view itself as the page
 * key. isViewFromObject then matches keys by identity, and destroyItem removes them. getCount caps
 * the gallery at ten pages.
 */
package th.co.mirilix.formula.detail

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import th.co.mirilix.formula.R

class PagerAdapter_Gallery(val context: Context, var gallery:Array<String>?) : PagerAdapter() {

    /**
     * A new view is inflated for every page the pager asks for; nothing is reused between
     * positions.
     */
    override fun instantiateItem(viewGroup: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.gallery_detail, viewGroup, false)
        val imgCover = layout.findViewById<ImageView>(R.id.imgCoverAds)

        //load without caching, center-cropped
        val options: RequestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .centerCrop()

        gallery?.let{
            Glide.with(context)
                    .load(it[position])
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imgCover)
        }
        // The pager expects the page attached here, and destroyItem later removes the same view.
        viewGroup.addView(layout)
        // The view is returned as the key, so destroyItem's cast to View and the identity check in
        // isViewFromObject both depend on it.
        return layout
    }
    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }
    /**
     * For example, 15 entries give 10 pages and entries 10 to 14 are never shown, while a null
     * gallery gives 0. Since the count never exceeds the array size, it[position] stays in bounds.
     */
    override fun getCount(): Int {
        if(gallery != null){
            if(gallery!!.size > 10)
                return 10
            else
                return gallery!!.size
        }
        return 0
    }
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
