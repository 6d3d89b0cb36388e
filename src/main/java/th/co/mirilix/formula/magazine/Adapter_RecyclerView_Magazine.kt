/*
 * Binds each entry of the formula list to a card that shows a cover, kicker, title, a page and
 * writer line, and a bookmark toggle. Click listeners are attached once per view in
 * onCreateViewHolder. They find their item through position tags that onBindViewHolder rewrites on
 * every bind, so the two methods must keep tagging and reading the same views. A row click opens
 * Fragment_Detail and logs analytics. The bookmark button adds or removes the item through
 * CRUD_Bookmark, and the share button hands the title and link to Util.shareLink. Bookmark state
 * is copied into each item's isChecked at bind time, and the button tint follows it.
 */
package th.co.mirilix.formula.magazine

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import th.co.mirilix.formula.R
import th.co.mirilix.formula.bookmark.CRUD_Bookmark
import th.co.mirilix.formula.detail.Fragment_Detail
import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_util.CustomFontTextView
import th.co.mirilix.formula.z_util.Util
import th.co.mirilix.formula.z_util.replaceCode

class Adapter_RecyclerView_Magazine(
    var param: Gson_Param_List,
    var activity: Activity
) : RecyclerView.Adapter<Adapter_RecyclerView_Magazine.MyViewHolder>() {

    /**
     * This single CRUD_Bookmark serves both the bind-time isBookmark check and the add and remove
     * calls in the click handler.
     */
    var bookmark =
        CRUD_Bookmark(
            activity
        )

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view
        val v = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.cardview_row, viewGroup, false)

        val btnShare = v.findViewById<ImageView>(R.id.btnShare)
        val btnBookmark = v.findViewById<ImageView>(R.id.btnBookmark)

        // The row's tag is the position written in onBindViewHolder, so a recycled view always
        // resolves to its current item.
        v.setOnClickListener {
            val pos = it.tag as Int
            val item = param.formula
            if (item != null) {
                gotoDetail(pos)
                // A missing id, title or column is sent to analytics as an empty string.
                val id = item[pos].id ?: ""
                val title = item[pos].title ?: ""
                val category = item[pos].column ?: ""

                Util.firebaseAnalyticItem(id, title, category, activity)

            }
        }
        // The action depends on isChecked as it was at the last bind. The tint is changed here
        // directly, with no rebind.
        btnBookmark.setOnClickListener{
            val pos = it.tag as Int
            val item = param.formula
            if (item != null){
                if (item[pos].isChecked) {
                    //remove bookmark
                    bookmark.removeBookmark(item[pos])
                    // Gray means not bookmarked and colorPrimary means bookmarked, the same
                    // mapping onBindViewHolder uses.
                    btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.gray))
                }
                else {
                    // set bookmark
                    bookmark.addBookmark(item[pos])
                    btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary))
                }
            }

        }

        btnShare.setOnClickListener{
            val pos = it.tag as Int
            val item = param.formula
            if (item != null) {
                // A null link or title is shared as an empty string.
                val link = item[pos].link ?: ""
                val title = item[pos].title ?: ""
                Util.shareLink(activity, title, link)
            }

        }

        return MyViewHolder(v)

    }

    /**
     * Adds Fragment_Detail on top of FMContainer rather than replacing it, with Explode
     * transitions. It pushes onto the back stack so Back pops the detail and shows the list again.
     * The activity must be an AppCompatActivity, and the item at index must be non-null.
     */
    fun gotoDetail(index: Int){
        val item = param.formula
        val data = item?.get(index)
        val fd = Fragment_Detail.newInstance(data!!)
        val ft = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
        fd.enterTransition = Explode()
        fd.exitTransition = Explode()
        ft.add(R.id.FMContainer, fd)
        ft.addToBackStack(null)
        ft.commit()
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        // - replace the contents of the view with that element
        viewHolder.cv.tag = position
        viewHolder.btnShare.tag = position
        viewHolder.btnBookmark.tag = position

        // centerCrop fills the cover area, and no disk cache is kept.
        val options = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .centerCrop()
            .error(R.mipmap.thumb_formula)
            .placeholder(R.mipmap.thumb_formula)

        val data = param.formula
        if (data != null) {

            Glide.with(activity)
                .load(data[position].cover)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.imgCover)

            // Title, column, magazine_page and writer must all be non-null here, and each is
            // passed through replaceCode.
            viewHolder.txtTitle.text = (data[position].title!!.replaceCode())
            viewHolder.txtKicker.text = (data[position].column!!.replaceCode())
            val magazine_page = data[position].magazine_page!!.replaceCode()
            val writer = data[position].writer!!.replaceCode()
            // All four cases are covered. Page "12" with writer "A" gives "หน้าที่ 12 | โดย A", an
            // empty page gives "โดย A", an empty writer gives "หน้าที่ 12", and both empty give
            // "".
            if (magazine_page != "" && writer != "") {
                viewHolder.txtIssue.text = "หน้าที่ $magazine_page" + " | โดย $writer"
            } else if (magazine_page == ""){
                if (writer.isNotEmpty()) {viewHolder.txtIssue.text = "โดย $writer"} else {viewHolder.txtIssue.text = ""}
            } else if (writer == ""){
                viewHolder.txtIssue.text = "หน้าที่ $magazine_page"

            }


            // The result is stored on the item so the bookmark click handler can read it later.
            data[position].isChecked = bookmark.isBookmark(data[position])!!

            if (data[position].isChecked) {
                viewHolder.btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary))
            }
            else {
                viewHolder.btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.gray))
            }
        }
    }

    override fun getItemCount(): Int {
        // Returns zero when formula is null.
        return param?.formula?.size ?: 0
    }

    /**
     * Looks each child view up once per card. btnShare and btnBookmark here are the same views
     * that received listeners in onCreateViewHolder.
     */
    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        var cv: FrameLayout = cardView.findViewById(R.id.cvRow)
        var imgCover: ImageView = cardView.findViewById(R.id.imgRow)
        var btnShare: ImageView = cardView.findViewById(R.id.btnShare)
        var btnBookmark: ImageView = cardView.findViewById(R.id.btnBookmark)
        var txtKicker: CustomFontTextView = cardView.findViewById(R.id.txtKicker)
        var txtTitle: CustomFontTextView = cardView.findViewById(R.id.txtTitle)
        var txtIssue: CustomFontTextView = cardView.findViewById(R.id.txtIssue)

    }
}
