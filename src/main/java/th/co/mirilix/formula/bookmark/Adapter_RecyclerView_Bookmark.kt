/*
 * Shows the bookmarked items held in param.formula as rows, each with a cover image, three texts,
 * a share button and a bookmark toggle. Click listeners are attached once per row in
 * onCreateViewHolder. They find their item through the adapter position that onBindViewHolder
 * stores in each view's tag. Binding also refreshes each item's isChecked from CRUD_Bookmark, and
 * the bookmark button relies on that flag: it deletes the stored bookmark, removes the item from
 * the shared list and updates a count label in the host activity.
 */
package th.co.mirilix.formula.bookmark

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
import com.bumptech.glide.request.RequestOptions

import th.co.mirilix.formula.R
import th.co.mirilix.formula.detail.Fragment_Detail
import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_util.CustomFontTextView
import th.co.mirilix.formula.z_util.replaceCode
import th.co.mirilix.formula.z_util.Util

/**
 * activity must be an AppCompatActivity whose layout holds FMContainer and txtCountsBokmark, since
 * the listeners cast it and look those views up.
 */
class Adapter_RecyclerView_Bookmark(var param: Gson_Param_List, var activity: Activity) : RecyclerView.Adapter<Adapter_RecyclerView_Bookmark.MyViewHolder>() {
    var bookmark: CRUD_Bookmark

    init {
        bookmark = CRUD_Bookmark(activity)
    }

    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView){

        var cv = cardView.findViewById<FrameLayout>(R.id.cvRow)
        var imgCover = cardView.findViewById<ImageView>(R.id.imgRow)

        var btnShare = cardView.findViewById<ImageView>(R.id.btnShare)
        var btnBookmark = cardView.findViewById<ImageView>(R.id.btnBookmark)
        var txtKicker = cardView.findViewById<CustomFontTextView>(R.id.txtKicker)
        var txtTitle = cardView.findViewById<CustomFontTextView>(R.id.txtTitle)
        var txtIssue = cardView.findViewById<CustomFontTextView>(R.id.txtIssue)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.cardview_row, viewGroup, false)

        val imgShare = view.findViewById<ImageView>(R.id.btnShare)
        val imgBookmark = view.findViewById<ImageView>(R.id.btnBookmark)

        view.setOnClickListener(View.OnClickListener {
            // The tag holds the position written at the last bind, which is why a removal below
            // triggers rebinding.
            val position = it!!.tag as Int
            val fDetail: Fragment_Detail
            val listFormula = param.formula

            // Open the detail screen for the tapped item
            if (listFormula != null) {
                val item = listFormula[position]
                fDetail = Fragment_Detail.newInstance(item)
                val fragmentManager = (activity as AppCompatActivity).supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                // Replacing FMContainer and adding the transaction to the back stack lets back
                // navigation return to this list.
                fDetail.setEnterTransition(Explode())
                fDetail.setExitTransition(Explode())
                fragmentTransaction.replace(R.id.FMContainer, fDetail)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
        })

        imgBookmark.setOnClickListener(View.OnClickListener {
            val position = it!!.tag as Int
            val listFormula = param.formula
            // Acts only on items flagged isChecked at bind time; a tap on an unflagged item
            // changes nothing.
            if (listFormula != null && listFormula[position].isChecked) {
                val item = listFormula[position]
                bookmark.removeBookmark(item)
                listFormula.removeAt(position)
                notifyItemRemoved(position)

                // Rebinds rows from the removed index onward so their tags match the shifted list;
                // for example, removing index 1 from A, B, C moves C to index 1, and its rebind
                // sets its tags to 1.
                notifyItemRangeChanged(position, listFormula.size)
                imgBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.gray))
                // The tab's count follows the list.
                activity.findViewById<CustomFontTextView>(R.id.txtCountsBokmark).text = "Bookmark ไว้ทั้งหมด " + listFormula.size + " บทความ"
            }
        })

        imgShare.setOnClickListener(View.OnClickListener {
            val position = it!!.tag as Int
            val listFormula = param.formula
            if (listFormula != null) {
                var link = listFormula[position].link
                link = if (link != null) link else ""
                Util.shareLink(activity, "", link)
            }
        })

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, i: Int) {
        viewHolder.cv.tag = i
        viewHolder.btnShare.tag = i
        viewHolder.btnBookmark.tag = i

        val listFormula = param.formula
        if (listFormula != null) {
            // With no disk cache, covers come from the network or the memory cache, and the same
            // thumbnail shows while loading and on failure.
            val option = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .error(R.mipmap.thumb_formula)
                    .placeholder(R.mipmap.thumb_formula)

            Glide.with(activity).load(listFormula[i].cover)
                    .apply(option)
                    .into(viewHolder.imgCover)

            // These !! throw if an item lacks a title, column or issue.
            viewHolder.txtTitle.text = replaceCode(listFormula[i].title!!)
            viewHolder.txtKicker.text = replaceCode(listFormula[i].column!!)
            viewHolder.txtIssue.text = replaceCode(listFormula[i].magazine_issue!!)

            // The state is reread from storage on each bind and stored on the item so that the
            // bookmark click handler can test it.
            val bookmarked = bookmark.isBookmark(listFormula[i])
            listFormula[i].isChecked = bookmarked!!
            if (listFormula[i].isChecked) {
                viewHolder.btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary))
            } else {
                viewHolder.btnBookmark.setColorFilter(ContextCompat.getColor(activity, R.color.gray))
            }
        }
    }

    override fun getItemCount(): Int {
        val listFormula = param.formula
        // A null list yields zero rows.
        return listFormula?.size ?: 0
    }

}
