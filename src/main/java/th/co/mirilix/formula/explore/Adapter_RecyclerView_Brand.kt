/*
 * Shows brand images from param.brand in a list and, when a row is tapped, opens a search result
 * screen for that brand. onBindViewHolder stores the row position in a view tag and loads that
 * row's image with Glide. The click listener is attached once in onCreateViewHolder and reads the
 * tag back to find which brand was tapped. Binds and taps both read the param and activity fields,
 * so replacing param changes what later rows show and open.
 */
package th.co.mirilix.formula.explore

import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import th.co.mirilix.formula.R
import th.co.mirilix.formula.searchresult.Fragment_SearchResult
import th.co.mirilix.formula.z_model.Gson_Param_Brand

class Adapter_RecyclerView_Brand(var param: Gson_Param_Brand, var activity: Activity) : RecyclerView.Adapter<Adapter_RecyclerView_Brand.MyViewHolder>() {
    class MyViewHolder(cardView : View) : RecyclerView.ViewHolder(cardView){
        var cv = cardView.findViewById<LinearLayout>(R.id.cvBrand)
        var imgBrand = cardView.findViewById<ImageView>(R.id.imgBrand)
    }

    /**
     * The listener is attached once per inflated view, not on every bind. The row is therefore
     * found at click time from the tag, not from a captured position, which keeps it correct after
     * the view is recycled.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Adapter_RecyclerView_Brand.MyViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.cardview_brand, viewGroup, false)

        view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // The tag must be an Int written during binding; a null or non-Int tag makes this
                // cast throw.
                var index = v.tag as Int
                // Nothing happens if the brand list is null, or if the tapped brand's text is
                // null.
                param.brand?.let {
                    val brand = it[index].text

                    brand?.let {
                        // The brand text goes in as the fourth argument.
                        var fragment = Fragment_SearchResult.newInstance("","","",brand)
                        (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                                .apply {
                                    //Explode fragment transition
                                    fragment.enterTransition = Explode()

                                    fragment.exitTransition = Explode()
                                    // replace swaps out whatever FMContainer holds, and
                                    // addToBackStack lets Back return to this list. The cast above
                                    // throws if activity is not an AppCompatActivity.
                                    replace(R.id.FMContainer, fragment)
                                    addToBackStack(null)
                                    commit()
                                }
                    }
                }
            }
        })
        return MyViewHolder(view)
    }



    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        viewHolder.cv.tag = position

        // With no disk cache, each bind loads the image again; a failed load shows thumb_formula.
        val options: RequestOptions = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .error(R.mipmap.thumb_formula)

        param.brand?.let {

            Glide.with(activity)
                    .load(it.get(position).image)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(viewHolder.imgBrand)
        }
    }

    override fun getItemCount(): Int {
        // A null brand list gives zero rows, so onBindViewHolder is never called without a list.
        return param.brand?.size ?:0
    }
}
