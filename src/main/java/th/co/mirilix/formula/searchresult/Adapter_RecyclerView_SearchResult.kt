/*
 * Shows a list of DataFormula records as search-result cards in a RecyclerView, drawing any record
 * with a null id as a loading spinner instead of a card. Click listeners are attached once, when a
 * card is created, and find their record through the view tag that onBindViewHolder sets to the
 * adapter position, so a card must be bound before its clicks mean anything. Each bind reads the
 * saved bookmark state from CRUD_Bookmark into the record's isChecked flag and tints the bookmark
 * icon to match, and the bookmark button flips that flag and adds or removes the record. Tapping a
 * card logs an analytics event and opens a detail fragment over the list.
 */
package th.co.mirilix.formula.searchresult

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
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import java.util.ArrayList

import th.co.mirilix.formula.R
import th.co.mirilix.formula.bookmark.CRUD_Bookmark
import th.co.mirilix.formula.detail.Fragment_Detail
import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_util.CustomFontTextView
import th.co.mirilix.formula.z_util.Util
import th.co.mirilix.formula.z_util.replaceCode

class Adapter_RecyclerView_SearchResult(
    param: ArrayList<Gson_Param_List.DataFormula>,
    activity: Activity
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The handlers read this list by position and also write isChecked into its records, so it is
     * the same list object the caller passed in.
     */
    var param: ArrayList<Gson_Param_List.DataFormula> = param
    var activity: Activity = activity
    /**
     * These two codes are returned by getItemViewType and matched again in onCreateViewHolder to
     * choose the layout.
     */
    private var VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1

    var bookmark: CRUD_Bookmark

    init {
        // One bookmark store is made from the activity and used by every card for reading and
        // writing bookmarks.
        this.bookmark = CRUD_Bookmark(this.activity)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = viewGroup.context
        if (viewType == VIEW_TYPE_ITEM) {
            val layout = R.layout.cardview_search
            val view = LayoutInflater.from(context).inflate(layout, viewGroup, false)
            val btnShare = view.findViewById<ImageView>(R.id.btnShare)
            val btnBookmark = view.findViewById<ImageView>(R.id.btnBookmark)

            // The listeners keep a reference to this list and look up their record by the tag
            // position at click time, so one listener serves whichever record the card shows now.
            this.param?.let { items ->
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The tag is the position from the last bind; a card bound at position 3
                        // opens items[3], and a null id, title or column there throws on the !!.
                        val position = v.getTag() as Int
                        val id = items.get(position).id!!
                        val title = items.get(position).title!!
                        val category = items.get(position).column!!

                        Util.firebaseAnalyticItem(id, title, category, activity)
                        val fragment_detail = Fragment_Detail.newInstance(
                            items.get(position)
                        )
                        // This cast needs the host activity to be an AppCompatActivity.
                        val fm = (activity as AppCompatActivity).supportFragmentManager
                        val ft = fm.beginTransaction()

                        fragment_detail.enterTransition = Explode()
                        fragment_detail.exitTransition = Explode()

                        // Adding rather than replacing keeps the results underneath, and the
                        // back-stack entry lets the back key remove the detail fragment again.
                        ft.add(R.id.FMContainer, fragment_detail)
                        ft.addToBackStack(null)
                        ft.commit()

                    }
                });

                btnBookmark.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        val position = v.getTag() as Int
                        // A checked record is removed from the store and tinted gray, and an
                        // unchecked one is added and tinted colorPrimary; isChecked is updated
                        // too, so the next tap takes the other branch.
                        if (items.get(position).isChecked) {
                            bookmark.removeBookmark(items.get(position))
                            items.get(position).isChecked = false
                            btnBookmark.setColorFilter(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.gray
                                )
                            )
                        } else {
                            bookmark.addBookmark(items.get(position))
                            items.get(position).isChecked = true
                            btnBookmark.setColorFilter(
                                ContextCompat.getColor(
                                    activity,
                                    R.color.colorPrimary
                                )
                            )
                        }
                    }
                })

                btnShare.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val position = v.getTag() as Int
                        var link = items.get(position).link
                        // A record with no link is shared as an empty string.
                        if (link == null) link = ""
                        Util.shareLink(activity, "", link)
                    }
                })
            }
            return MyViewHolder(view)

        } else if (viewType == VIEW_TYPE_LOADING) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_loading, viewGroup, false)
            return LoadingViewHolder(view)
        }
        // getItemViewType returns only the two known codes, so this is reached only for an unknown
        // view type.
        throw NullPointerException()
    }

    override fun getItemViewType(position: Int): Int {
        // A record with no id marks a placeholder row; for example, an entry appended with a null
        // id is shown as a spinner.
        return if (param!!.get(position)?.id == null) {
            VIEW_TYPE_LOADING
        } else VIEW_TYPE_ITEM
    }


    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is MyViewHolder) {
            // The tags are set again on every bind, so a recycled card's listeners resolve to the
            // record it now shows.
            viewHolder.cv.tag = position
            viewHolder.btnShare.tag = position
            viewHolder.btnBookmark.tag = position
            // Disk caching is off, so a cover that is not in memory is loaded again; a failed load
            // shows the default thumbnail.
            val options = RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerCrop()
                .error(R.mipmap.thumb_formula)
            if (this.param != null) {
                Glide.with(activity).load(this.param!!.get(position).cover).apply(options)
                    .into(viewHolder.imgCover)

                // title, column, magazine_issue and writer must all be non-null, or the !! throws
                // during binding.
                viewHolder.txtTitle.text = replaceCode(this.param!!.get(position).title!!)
                viewHolder.txtKicker.text = replaceCode(this.param!!.get(position).column!!)
                var txtIssue = replaceCode(this.param!!.get(position).magazine_issue!!)
                var txtWriter = replaceCode(this.param!!.get(position).writer!!)
                viewHolder.txtIssue.text = txtIssue
                // The writer name is shown with a prefix label, and only when it is non-empty; a
                // recycled card is cleared otherwise.
                viewHolder.txtWriter.text = if (!txtWriter.equals("")) "โดย " + txtWriter else ""


                // The saved bookmark state overwrites isChecked on every bind, so the store
                // decides the icon colour, not any earlier value in the record.
                this.param!!.get(position).isChecked =
                    bookmark.isBookmark(this.param!!.get(position))!!

                if (this.param!!.get(position).isChecked) {
                    viewHolder.btnBookmark.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.colorPrimary
                        )
                    )
                } else {
                    viewHolder.btnBookmark.setColorFilter(
                        ContextCompat.getColor(
                            activity,
                            R.color.gray
                        )
                    )
                }
            }
        } else if (viewHolder is LoadingViewHolder) {
            // Loading rows only need their spinner set to indeterminate; they carry no record
            // data.
            viewHolder.progressBar.setIndeterminate(true)
        }
    }

    override fun getItemCount(): Int {
        // A null list is treated as having no rows.
        return if (this.param != null) {
            this.param!!.size
        } else {
            0
        }
    }

    /**
     * The card's child views are looked up once here and reused on each bind of this holder.
     */
    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {

        var cv = cardView.findViewById<FrameLayout>(R.id.cvRow)
        var imgCover = cardView.findViewById<ImageView>(R.id.imgRow)
        var btnShare = cardView.findViewById<ImageView>(R.id.btnShare)
        var btnBookmark =
            cardView.findViewById<ImageView>(R.id.btnBookmark)
        var txtKicker =
            cardView.findViewById<CustomFontTextView>(R.id.txtKicker)
        var txtTitle =
            cardView.findViewById<CustomFontTextView>(R.id.txtTitle)
        var txtIssue =
            cardView.findViewById<CustomFontTextView>(R.id.txtIssue)
        var txtWriter =
            cardView.findViewById<CustomFontTextView>(R.id.txtWriter)

    }

    class LoadingViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        internal var progressBar: ProgressBar

        init {
            progressBar = cardView.findViewById(R.id.progressBar1)
        }
    }
}
