/*
 * Shows how many bookmarks are stored and lists them in a RecyclerView. onAttach keeps the host
 * activity, and onViewCreated reads storage once to build the label and the adapter. onResume asks
 * the adapter's bookmark object to reload and then redraws the list.
 */
package th.co.mirilix.formula.bookmark

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import th.co.mirilix.formula.R
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.z_util.CustomFontTextView
import th.co.mirilix.formula.z_util.JAnimation
import th.co.mirilix.formula.z_util.JCache

class Fragment_Bookmark : Fragment() {

    lateinit var activity: Activity
    var adapter: Adapter_RecyclerView_Bookmark? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if(context is Activity) {
            // The cast throws if the host is any other Activity type. The lateinit field must be
            // set here before onViewCreated reads it.
            activity = context as Activity_Main
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bookmarkList = JCache(activity).loadBookmark()
        if(bookmarkList != null) {
            // The count is the size of formula, placed between fixed Thai text; with 3 stored
            // entries, the label shows 3.
            view.findViewById<CustomFontTextView>(R.id.txtCountsBokmark).text = "Bookmark ไว้ทั้งหมด " + bookmarkList.formula!!.size + " บทความ"
            adapter = Adapter_RecyclerView_Bookmark(bookmarkList, activity)
            view.findViewById<RecyclerView>(R.id.rvBookmark)
                    .apply {
                        layoutManager = LinearLayoutManager(activity)
                        // Inside apply, a bare adapter would name the RecyclerView's own property,
                        // so the label picks the fragment's field.
                        adapter = this@Fragment_Bookmark.adapter

                        var animation = JAnimation(activity)
                        layoutAnimation = animation.animateRecyclerView()
                    }
        } else {
            // No adapter is built in this branch, so the safe calls in onResume do nothing until
            // the view is created again.
            view.findViewById<CustomFontTextView>(R.id.txtCountsBokmark).text = "Bookmark ไว้ทั้งหมด 0 บทความ"
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_bookmark, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Only the list data is reloaded here. The count label set in onViewCreated keeps its old
        // number.
        adapter?.bookmark?.updateBookmarkList()
        adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * The arguments bundle is empty, and nothing in this fragment reads it.
         */
        fun newInstance(): Fragment_Bookmark {
            val args = Bundle()
            val fragment = Fragment_Bookmark()
            fragment.arguments = args
            return fragment
        }
    }
}
