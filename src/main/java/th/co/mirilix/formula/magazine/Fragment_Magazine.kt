/*
 * Shows one magazine issue: a collapsing header with its cover and titles, a list of its entries,
 * a sort menu, and a button that opens the issue's PDF. The issue's details come in as a
 * serialized argument built by newInstance. onCreate observes the view model's result,
 * onViewCreated builds the view and either redraws saved data or asks the view model to load. Each
 * result goes to setMagazineSuccess or setMagazineFail. setMagazineSuccess keeps the result in
 * data, wires the cover and button to goToActivityPDF, fills the list and sorts it through
 * sortData. The popup menu must exist before setMagazineSuccess runs, which is why setFontMenu is
 * called first.
 */
package th.co.mirilix.formula.magazine

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import java.util.Collections

import th.co.mirilix.formula.R
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.pdf.Activity_Pdf
import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_model.Gson_Param_Magazine
import th.co.mirilix.formula.z_util.CustomFontButton
import th.co.mirilix.formula.z_util.CustomFontTextView
import th.co.mirilix.formula.z_util.CustomFontTextViewBold
import th.co.mirilix.formula.z_util.CustomTypefaceSpan
import th.co.mirilix.formula.z_util.JAnimation
import th.co.mirilix.formula.z_util.Util

class Fragment_Magazine : Fragment() {

    /**
     * Set only in onAttach, with a cast to Activity_Main; if the host context is not an Activity
     * it stays unset, and every later use throws UninitializedPropertyAccessException.
     */
    lateinit var activity : Activity
    lateinit var viewMagazine : ViewModel_Magazine
    lateinit var params : Gson_Param_Magazine.DataContact
    lateinit var popup : PopupMenu

    /**
     * Rebuilt on every successful load; null until the first one, which onResume checks.
     */
    var adapter : Adapter_RecyclerView_Magazine? = null
    /**
     * The last loaded result, kept on the fragment and not on the view, so a rebuilt view can
     * redraw it without loading again.
     */
    var data : Gson_Param_List? = null
    /**
     * Used both as the sort code passed to sortData and as the index of the popup item to check;
     * 4, ascending page order, is also the order every new result is sorted into.
     */
    var indexSortChecked : Int = 4
    /**
     * Set from the loaded cover's PDF link, empty until a cover with a link arrives;
     * goToActivityPDF sends this field, not a value from its argument.
     */
    var linkPDF : String = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Activity) {
            activity = context as Activity_Main
        }
    }

    companion object {
        /**
         * The only way the shown code supplies the "magazine" argument that onCreate reads back,
         * so other ways of creating the fragment leave params unset.
         */
        fun  newInstance(data : Gson_Param_Magazine.DataContact) =
                Fragment_Magazine().apply {
                    arguments = Bundle().apply {
                        putSerializable("magazine", data)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is to a non-null type, so missing arguments or a missing "magazine" entry
        // throws here instead of later.
        params = arguments?.getSerializable("magazine") as Gson_Param_Magazine.DataContact

        // Built with this fragment's lifecycle and the host activity, so onAttach must already
        // have set activity.
        viewMagazine = ViewModel_Magazine(lifecycle, activity)
        // The observer is bound to this fragment's lifecycle, so it goes with the fragment; a
        // result that arrives while it is stopped is delivered when it starts again.
        viewMagazine.resultMutableLiveData.observe(this, object :
            Observer<Gson_Param_List> {
            // A null result counts as a failed load and only stops the refresh spinner; the
            // previous list, if any, stays on screen.
            override fun onChanged(data: Gson_Param_List?) {
                if (data != null){
                    setMagazineSuccess(data)
                }else{
                    setMagazineFail()
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_magazine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The expanded header shows a single space instead of a title; the offset listener below
        // swaps in the issue name once fully collapsed.
        getView()!!.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayoutMagazine).title = " "
        getView()!!.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayoutMagazine).setCollapsedTitleTypeface(
            Typeface.createFromAsset (view.context.assets, "psl.ttf"))
        getView()!!.findViewById<AppBarLayout>(R.id.appbarMagazine).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{
            // The total scroll range is read once, on the first offset callback, and reused after
            // that.
            var scrollRange = -1
            var isShow = false
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1){
                    scrollRange = appBarLayout.totalScrollRange
                }
                // Fully collapsed means the offset equals minus the range: with a range of 300, an
                // offset of -300 gives 0 and shows the issue, while -120 gives 180 and puts the
                // space back if the title was showing. isShow keeps the title from being set again
                // on every scroll step.
                if (scrollRange + verticalOffset == 0){
                    getView()!!.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayoutMagazine).title = params.magazine_issue
                    isShow = true
                }else if (isShow){
                    getView()!!.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayoutMagazine).title = " "
                    isShow = false
                }
            }
        })
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeMagazine).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Pulling to refresh always reloads from the view model, even when data is already
                // held.
                loadAPI()
            }
        })
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeMagazine).setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light)

        // Neither disk nor memory cache is used, so the cover is fetched again each time the view
        // is built.
        val options: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
        Glide.with(activity)
                .load(params.magazine_cover)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(getView()!!.findViewById<ImageView>(R.id.imgCoverMagazine))

        getView()!!.findViewById<CustomFontTextViewBold>(R.id.txtIssue).text = params.magazine_issue?:""
        getView()!!.findViewById<CustomFontTextView>(R.id.txtUpdated).text = params.magazine_issue?:""
        getView()!!.findViewById<CustomFontTextViewBold>(R.id.txtTitle).text = params.magazine_title?:""

        getView()!!.findViewById<ImageView>(R.id.btnSort).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                popup.show()
            }
        })

        getView()!!.findViewById<View>(R.id.btnBack).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The back button only pops when the back stack has entries and otherwise does
                // nothing; the !! throws if the fragment has no manager.
                if (this@Fragment_Magazine.fragmentManager?.backStackEntryCount!! > 0) {
                    fragmentManager?.popBackStack()
                }
            }
        })

        // Must run before setMagazineSuccess, which sets the listener on popup and checks one of
        // its items.
        setFontMenu()
        // Saved data is redrawn as is; only when nothing is held yet does the fragment ask the
        // view model to load.
        if (data != null){
            setMagazineSuccess(data!!)
        }else{
            loadAPI()
        }
    }

    /**
     * Builds a new popup on every view creation and checks the item at indexSortChecked, so the
     * last chosen order stays marked after the view is rebuilt.
     */
    fun setFontMenu() {
        // Create the ContextThemeWrapper
        val wrapper = ContextThemeWrapper(activity, R.style.PopupMenu)
        popup = PopupMenu(wrapper, getView()!!.findViewById<ImageView>(R.id.btnSort))
        popup.inflate(R.menu.menu_sort)
        popup.menu.getItem(indexSortChecked).setChecked(true)
        val m = popup.menu
        // Set font all items
        for (i in 0 until m.size()) {
            val mi = m.getItem(i)
            // for aapplying a font to subMenu ...
            val subMenu = mi.subMenu
            // Items of a submenu get the font as well as the item that holds them.
            if (subMenu != null && subMenu.size() > 0) {
                for (j in 0 until subMenu.size()) {
                    val subMenuItem = subMenu.getItem(j)
                    applyFontToMenuItem(subMenuItem)
                }
            }
            applyFontToMenuItem(mi)
        }
    }

    /**
     * Does nothing once the fragment is detached; otherwise shows the spinner and requests data
     * keyed by year and month joined with no separator.
     */
    fun loadAPI() {
        if (isAdded) {
            getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeMagazine).isRefreshing = true
            viewMagazine.loadAPI(params.magazine_year +""+ params.magazine_month)
        }
    }

    /**
     * The spinner is turned off only; no message is shown and held data is kept.
     */
    fun setMagazineFail() {
        if (isAdded) {
            getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeMagazine).isRefreshing = false
        }
    }

    /**
     * Loads the font from assets again on each call and spans it over the whole title, so text
     * inserted at either end keeps the font too.
     */
    fun applyFontToMenuItem(mi: MenuItem) {
        val font = Typeface.createFromAsset(activity.assets, "psl.ttf")
        val mNewTitle = SpannableString(mi.title)
        mNewTitle.setSpan(CustomTypefaceSpan("", font), 0, mNewTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        mi.title = mNewTitle
    }

    /**
     * An issue is free when is_free reads "Y" in any case; a null flag becomes "NULL" and counts
     * as not free. A free issue, or one the user's VIP flag allows, opens the PDF screen with the
     * link, a folder made of year and month, and the issue; otherwise a subscribe alert is shown.
     */
    fun goToActivityPDF(cover: Gson_Param_List.DataCover) {
        if (cover.is_free.toString().toUpperCase() == "Y") {
            val intent = Intent(activity, Activity_Pdf::class.java)
            intent.putExtra("url", linkPDF)
            intent.putExtra("folder", cover.magazine_year + "" + cover.magazine_month)
            intent.putExtra("issue", cover.magazine_issue.toString())
            startActivity(intent)
        } else {
            if (Util.getVip(activity)) {
                val intent = Intent(activity, Activity_Pdf::class.java)
                intent.putExtra("url", linkPDF)
                intent.putExtra("folder", cover.magazine_year + "" + cover.magazine_month)
                intent.putExtra("issue", cover.magazine_issue.toString())
                startActivity(intent)
            } else {
                Util.alertSubscribe(activity, activity.resources.getString(R.string.Alert_PDF))
            }
        }
    }

    /**
     * Results that arrive after the fragment is detached are dropped, since the view would be
     * gone.
     */
    fun setMagazineSuccess(value : Gson_Param_List) {
        if (isAdded) {
            data = value
            if (data != null) {
                if (data!!.cover != null) {
                    val cover = data!!.cover
                    // A cover with no PDF link clears linkPDF. When the result has no cover at
                    // all, linkPDF keeps its earlier value, which is empty before any load.
                    linkPDF = cover?.magazine_pdf ?: ""

                    // Only the free case changes the button label; a later non-free result keeps
                    // whatever label the button already had.
                    if (cover?.is_free.toString().toUpperCase() == "Y") {
                        getView()!!.findViewById<CustomFontButton>(R.id.fabBtn).text = getString(R.string.Button_Buy) + " [ฟรี]"
                    }

                    // Both the cover image and the button open the same screen for this result's
                    // cover.
                    getView()!!.findViewById<ImageView>(R.id.imgCoverMagazine).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            goToActivityPDF(cover!!)
                        }
                    })

                    getView()!!.findViewById<CustomFontButton>(R.id.fabBtn).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            goToActivityPDF(cover!!)
                        }
                    })
                }

                // With no link the button turns grey and neither view takes clicks; with a link it
                // turns red and both do.
                if (linkPDF.isEmpty()) {
                    getView()!!.findViewById<CustomFontButton>(R.id.fabBtn).setBackgroundResource(R.drawable.ripple_curve_grey)
                    getView()!!.findViewById<CustomFontButton>(R.id.fabBtn).isClickable = false
                    getView()!!.findViewById<ImageView>(R.id.imgCoverMagazine).isClickable = false
                } else {
                    getView()!!.findViewById<CustomFontButton>(R.id.fabBtn).setBackgroundResource(R.drawable.ripple_curve_red)
                    getView()!!.findViewById<CustomFontButton>(R.id.fabBtn).isClickable = true
                    getView()!!.findViewById<ImageView>(R.id.imgCoverMagazine).isClickable = true
                }

                // A new adapter and layout manager are set on each result, and the layout
                // animation plays when the list is laid out.
                adapter = Adapter_RecyclerView_Magazine(data!!, activity)
                getView()!!.findViewById<RecyclerView>(R.id.rvMagazine).layoutManager = LinearLayoutManager(activity)
                getView()!!.findViewById<RecyclerView>(R.id.rvMagazine).adapter = adapter

                val gAnim = JAnimation(activity)
                getView()!!.findViewById<RecyclerView>(R.id.rvMagazine).layoutAnimation = gAnim.animateRecyclerView()

                if (data!!.formula != null) {
                    val dataCover = data!!.cover
                    if (dataCover != null) {
                        // Each entry gets a copy of the cover's issue, date, image and shop link
                        // fields, so a row has them without going back to the cover. Entries are
                        // left as they are when the result has no cover.
                        for (i in data!!.formula!!.indices) {
                            val dataFormula = data!!.formula!!.get(i)
                            dataFormula.magazine_cover = dataCover.magazine_cover
                            dataFormula.magazine_issue = dataCover.magazine_issue
                            dataFormula.magazine_year = dataCover.magazine_year
                            dataFormula.magazine_month = dataCover.magazine_month
                            dataFormula.link_seed = dataCover.link_seed
                            dataFormula.link_ookbee = dataCover.link_ookbee
                            dataFormula.link_naiin = dataCover.link_naiin
                            dataFormula.link_magzter = dataCover.link_magzter
                        }
                    }
                    // Replaces any earlier listener and reads data when an item is clicked, so it
                    // always sorts the latest result. Items map in order to sort codes 0 to 5.
                    popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem): Boolean {
                            when (item.itemId) {
                                R.id.sort_make1 -> {
                                    sortData(0, data!!)
                                    adapter?.notifyDataSetChanged()
                                    item.isChecked = !item.isChecked
                                }
                                R.id.sort_make2 -> {
                                    sortData(1, data!!)
                                    adapter?.notifyDataSetChanged()
                                    item.isChecked = !item.isChecked
                                }
                                R.id.sort_engine -> {
                                    sortData(2, data!!)
                                    adapter?.notifyDataSetChanged()
                                    item.isChecked = !item.isChecked
                                }
                                R.id.sort_engine2 -> {
                                    sortData(3, data!!)
                                    adapter?.notifyDataSetChanged()
                                    item.isChecked = !item.isChecked
                                }
                                R.id.sort_price -> {
                                    sortData(4, data!!)
                                    adapter?.notifyDataSetChanged()
                                    item.isChecked = !item.isChecked
                                }
                                R.id.sort_price2 -> {
                                    sortData(5, data!!)
                                    adapter?.notifyDataSetChanged()
                                    item.isChecked = !item.isChecked
                                }
                            }
                            return false
                        }
                    })
                    // New data always starts sorted by ascending page, matching the initial value
                    // of indexSortChecked, and the menu checks that order again.
                    sortData(4, data!!)
                    // The menu built in setFontMenu is checked again at the same index sortData
                    // just stored.
                    popup.menu.getItem(indexSortChecked).isChecked = true
                    adapter!!.notifyDataSetChanged()
                }
            }
            getView()!!.findViewById<SwipeRefreshLayout>(R.id.swipeMagazine).isRefreshing = false
        }
    }

    /**
     * Sorts the formula list in place and records position as the current order; callers redraw
     * the adapter after it. 0 and 1 sort titles up and down, 2 and 3 writers, 4 and 5 page
     * numbers; any other position only changes indexSortChecked. Every entry must have the field
     * being compared, and pages must be numeric strings, or the comparison throws.
     */
    fun sortData(position : Int, paramsList : Gson_Param_List) {
        indexSortChecked = position
        if (position == 0){
            Collections.sort(paramsList.formula, object  : Comparator<Gson_Param_List.DataFormula> {
                override fun compare(o1: Gson_Param_List.DataFormula, o2: Gson_Param_List.DataFormula): Int {
                    return o1.title!!.compareTo(o2.title!!)
                }
            })
        }else if (position == 1){
            Collections.sort(paramsList.formula, object  : Comparator<Gson_Param_List.DataFormula> {
                override fun compare(o1: Gson_Param_List.DataFormula, o2: Gson_Param_List.DataFormula): Int {
                    return o2.title!!.compareTo(o1.title!!)
                }
            })
        }else if (position == 2){
            Collections.sort(paramsList.formula, object  : Comparator<Gson_Param_List.DataFormula> {
                override fun compare(o1: Gson_Param_List.DataFormula, o2: Gson_Param_List.DataFormula): Int {
                    return o1.writer!!.compareTo(o2.writer!!)
                }
            })
        }else if (position == 3){
            Collections.sort(paramsList.formula, object  : Comparator<Gson_Param_List.DataFormula> {
                override fun compare(o1: Gson_Param_List.DataFormula, o2: Gson_Param_List.DataFormula): Int {
                    return o2.writer!!.compareTo(o1.writer!!)
                }
            })
        }else if (position == 4){
            Collections.sort(paramsList.formula, object  : Comparator<Gson_Param_List.DataFormula> {
                override fun compare(o1: Gson_Param_List.DataFormula, o2: Gson_Param_List.DataFormula): Int {
                    // Pages are compared as numbers, not text: "12", "3" and "40" give 12 - 3 = 9
                    // > 0, so the order is 3, 12, 40.
                    return Integer.parseInt(o1.magazine_page!!) - Integer.parseInt(o2.magazine_page!!)
                }
            })
        }else if (position == 5){
            Collections.sort(paramsList.formula, object  : Comparator<Gson_Param_List.DataFormula> {
                override fun compare(o1: Gson_Param_List.DataFormula, o2: Gson_Param_List.DataFormula): Int {
                    return Integer.parseInt(o2.magazine_page!!) - Integer.parseInt(o1.magazine_page!!
                    )
                }
            })
        }
    }

    /**
     * On each resume the adapter's bookmark list, if it has one, is reloaded and every row is
     * redrawn; before the first load nothing is redrawn and only a log line is written.
     */
    override fun onResume() {
        super.onResume()
        if (adapter != null){
            if (adapter!!.bookmark != null){
                adapter!!.bookmark!!.updateBookmarkList()
            }
            adapter!!.notifyDataSetChanged()
        }else{
            Log.v("null","null")
        }
    }
}
