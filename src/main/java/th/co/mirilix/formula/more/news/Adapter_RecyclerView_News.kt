/*
 * Binds a news list to RecyclerView rows; tapping a card opens the item's link in
 * Activity_Webview. A row whose id is null becomes a loading spinner, and every other row becomes
 * a card with a title, a date and an image loaded by Glide. The click listener is attached once
 * per created card and reads the row position from the view tag. Because onBindViewHolder rewrites
 * that tag on every bind, a recycled card opens the item it currently shows.
 */
package th.co.mirilix.formula.more.news

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import th.co.mirilix.formula.R
import th.co.mirilix.formula.webview.Activity_Webview
import th.co.mirilix.formula.z_model.Gson_Param_News
import th.co.mirilix.formula.z_util.CustomFontTextView
import th.co.mirilix.formula.z_util.replaceCode

class Adapter_RecyclerView_News(
    var param: ArrayList<Gson_Param_News.DataNews>,
    var activity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type values that getItemViewType returns and onCreateViewHolder checks.
     */
    private val VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_LOADING) {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_loading, viewGroup, false)
            return LoadingViewHolder(view)
        }
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.cardview_news, viewGroup, false)
        view.setOnClickListener {
            // The position comes from the tag set in onBindViewHolder.
            val position = it.tag as Int
            activity.startActivity(Intent(activity, Activity_Webview::class.java).putExtra("url", param[position].link))
        }
        return MyViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        // A row without an id is the loading placeholder appended while the next page loads.
        return if (param[position].id == null) VIEW_TYPE_LOADING else VIEW_TYPE_ITEM
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is MyViewHolder) {
            viewHolder.itemView.tag = position
            // A missing title reaches replaceCode as an empty string, so the card shows no text
            // rather than null.
            viewHolder.txtTitle.text = replaceCode(param[position].title ?: "")
            viewHolder.txtDate.text = param[position].date ?: ""
            // A missing or failing image shows the thumb_formula placeholder, and centerCrop fills
            // the image view.
            Glide.with(activity).load(param[position].image)
                .apply(RequestOptions().centerCrop().error(R.mipmap.thumb_formula))
                .into(viewHolder.imgNews)
        } else if (viewHolder is LoadingViewHolder) {
            viewHolder.progressBar.isIndeterminate = true
        }
    }

    override fun getItemCount(): Int {
        // Includes the loading row, since it lives in param alongside the items.
        return param.size
    }

    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        var imgNews = cardView.findViewById<ImageView>(R.id.imgNews)!!
        var txtTitle = cardView.findViewById<CustomFontTextView>(R.id.txtNewsTitle)!!
        var txtDate = cardView.findViewById<CustomFontTextView>(R.id.txtNewsDate)!!
    }

    class LoadingViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        var progressBar = cardView.findViewById<ProgressBar>(R.id.progressBar1)!!
    }
}
