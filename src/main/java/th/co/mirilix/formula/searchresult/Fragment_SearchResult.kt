/*
 * Shows a paged list of search results, either from a brand, year range and keyword search or from
 * an explore id, and lets the user re-sort it from a popup menu. Arguments from newInstance are
 * read in onCreate, and requests go through ViewModel_Search, whose LiveData result lands in
 * setSearchSuccess or setSearchFail. The fields page, isLoading, paramSearch, sort_order and
 * sort_by are shared by the request, result, sort menu and scroll listener. Page 1, and any fresh
 * view, builds the adapter and listeners; later pages only refresh it. setFontMenu must run before
 * any result is shown, because setRecyclerView_And_MenuSort attaches its listener to the popup it
 * creates.
 */
package th.co.mirilix.formula.searchresult

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import th.co.mirilix.formula.R
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_util.CustomFontTextView
import th.co.mirilix.formula.z_util.CustomTypefaceSpan
import th.co.mirilix.formula.z_util.JAnimation
import th.co.mirilix.formula.z_util.Util
import th.co.mirilix.formula.z_util.getFormatNumber

class Fragment_SearchResult : Fragment() {

    companion object {
        /**
         * Every argument defaults to an empty string or false, so callers pass only the filters
         * they use; onCreate reads the same keys back.
         */
        fun newInstance(
            brand: String = "",
            yearFrom: String = "",
            yearTo: String = "",
            keyword: String = "",
            idExplore: String = "",
            isFromExplore: Boolean = false
        ): Fragment_SearchResult {

            val args = Bundle()
            args.putString("brand", brand)
            args.putString("yearFrom", yearFrom)
            args.putString("yearTo", yearTo)
            args.putString("keyword", keyword)

            args.putBoolean("isFromExplore", isFromExplore)
            args.putString("idExplore", idExplore)

            val fragment = Fragment_SearchResult()
            fragment.arguments = args

            return fragment
        }
    }

    lateinit var viewSearch: ViewModel_Search

    /**
     * Assigned in onAttach and used by onCreate for analytics and the view model, so it must be
     * set before onCreate runs.
     */
    lateinit var activity: Activity

    lateinit var popup: PopupMenu

    var paramSearch: Gson_Param_List? = null

    /**
     * Next page to request. setSearchSuccess adds one after each result, so after the first page
     * it holds 2.
     */
    var page: Int = 1

    /**
     * True while a next page is being fetched by scrolling; it keeps the scroll listener from
     * asking for more pages at once.
     */
    var isLoading: Boolean = false

    var adapter: Adapter_RecyclerView_SearchResult? = null

    var linearLayoutManager: LinearLayoutManager? = null

    var brand = ""

    var yearFrom = ""

    var yearTo = ""

    var keyword = ""

    /**
     * Index of the sort menu item checked when setFontMenu builds the popup.
     */
    var indexSortChecked = 0

    /**
     * Sort field and direction sent with every request; each sort menu item replaces both.
     */
    var sort_order = "idarticle"

    var sort_by = "DESC"

    var isFromExplore = false

    var idExplore = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Only an Activity host is kept, and it is cast to Activity_Main.
        if (context is Activity)
            activity = context as Activity_Main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        brand = arguments?.getString("brand") ?: ""
        yearFrom = arguments?.getString("yearFrom") ?: ""
        yearTo = arguments?.getString("yearTo") ?: ""
        keyword = arguments?.getString("keyword") ?: ""

        isFromExplore = arguments?.getBoolean("isFromExplore") ?: false
        idExplore = arguments?.getString("idExplore") ?: ""

        // Logged before the ALL mapping below, so analytics gets the raw values; yearFrom "ALL"
        // and yearTo "2015" are sent as "ALL-2015".
        Util.firebaseAnalyticSearch(keyword, "$yearFrom-$yearTo", brand, activity)

        // From here on ALL is an empty string. An empty brand or year also decides which count
        // text setSearchSuccess shows.
        yearFrom = if (yearFrom == "ALL") "" else yearFrom
        yearTo = if (yearTo == "ALL") "" else yearTo
        brand = if (brand == "ALL") "" else brand



        viewSearch = ViewModel_Search(lifecycle, activity)


        // The observer is bound to this fragment's lifecycle, so it goes with the fragment; a result
        // that arrives while the fragment is stopped is delivered when it starts again.
        viewSearch.resultMutableLiveData.observe(this, Observer {

            // A null result means the request failed.
            if (it != null)
                setSearchSuccess(it)

            else
                setSearchFail()

        })


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_searchresult, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The colours only affect the spinner that loadAPI shows while a request runs.
        val swipeSearch = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeSearch)

        swipeSearch.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light)

        setFontMenu()

        // A result kept from an earlier view of this fragment is shown again in this view's list
        // instead of making a new request; its page was already counted.
        if (paramSearch != null) {
            // setSearchSuccess adds one to page again. After two pages page is 3, drops to 2 here
            // and is back to 3 once the result is shown.
            page -= 1
            setSearchSuccess(paramSearch!!)
        }

        else
            loadAPI(sort_order, sort_by)

        requireView().findViewById<View>(R.id.btnBackSearchResult).setOnClickListener {
            val fragm = fragmentManager
            // Pops only when there is an entry to go back to.
            if (fragm?.backStackEntryCount!! > 0){
                fragmentManager?.popBackStack()
            }
        }

        requireView().findViewById<ImageView>(R.id.btnSearchSort).setOnClickListener {
            // popup is lateinit and is created by setFontMenu earlier in onViewCreated.
            popup.show()
        }

    }

    /**
     * The parameters carry the same names as the fields; sort menu callers set the fields and pass
     * them in. The current page field decides which page is fetched.
     */
    fun loadAPI(sort_order: String, sort_by: String) {

        // Results can arrive after the fragment is detached; without a view, requireView would
        // throw.
        if (!isAdded)
            return

        val swipeSearch = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeSearch)

        swipeSearch.isRefreshing = true

        // An explore request uses only idExplore; a search uses the brand, year and keyword
        // filters.
        if (isFromExplore)
            viewSearch.loadExploreSearch(idExplore, page, sort_order, sort_by)

        else
            viewSearch.loadAPI(brand, yearFrom, yearTo, keyword, page, sort_order, sort_by)



    }

    fun setSearchFail() {

        if (!isAdded)
            return

        // The same alert is shown for a failed first page and a failed later page.
        Util.alert("ขออภัย ไม่พบข้อมูลที่คุณค้นหา", activity)

        if (isLoading)
            // A failed next page keeps its loading row, and the next scroll to the end asks for
            // that page again.
            isLoading = false
        else
            // The server's no-match answer has no formula list, which ViewModel_Search posts as a
            // failure, so the no-result text is shown here too.
            noResult()

        val swipeSearch = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeSearch)

        swipeSearch.isRefreshing = false

    }

    /**
     * Stores the result and updates the count text, no-result text and list. It then moves page on
     * by one and stops the spinner.
     */
    fun setSearchSuccess(data: Gson_Param_List){

        if (!isAdded)
            return

        paramSearch = data

        if (paramSearch?.search != null){

            val lnCounts = requireView().findViewById<LinearLayout>(R.id.lnCounts)

            lnCounts.visibility = View.VISIBLE

            val numCount = paramSearch?.search?.num_count

            // With no year filter the text names the brand, or the keyword if brand is empty. Any
            // year value gives the general total text instead.
            if (yearFrom == "" && yearTo == "") {

                if (brand != "")
                    requireView().findViewById<CustomFontTextView>(R.id.txtCounts).text = "ค้นหาด้วย ${brand} พบทั้งหมด ${numCount.toString().getFormatNumber()} บทความ"

                else
                    requireView().findViewById<CustomFontTextView>(R.id.txtCounts).text = "ค้นหาด้วย ${keyword} พบทั้งหมด ${numCount.toString().getFormatNumber()} บทความ"

            }

            else
                requireView().findViewById<CustomFontTextView>(R.id.txtCounts).text = "ผลการค้นหาทั้งหมด ${numCount.toString().getFormatNumber()} บทความ"


            // A zero count shows the no-result text; the list is still built below.
            if (numCount!!.toInt() == 0) {
                noResult()
            }

        } else {

            noResult()

        }

        // The first page, or a new view of this fragment, builds the adapter and wires the sort menu
        // and scroll listener; later pages just refresh the existing adapter.
        if (page == 1 || requireView().findViewById<RecyclerView>(R.id.rv_search).adapter == null)
            setRecyclerView_And_MenuSort(paramSearch!!)

        else {

            requireView().findViewById<RecyclerView>(R.id.rv_search).post {
                adapter?.notifyDataSetChanged()
            }

            isLoading = false
        }

        // Runs for first and later pages alike, so after page N is shown page is N+1.
        page += 1

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeSearch).isRefreshing = false
        // Pull-to-refresh is turned off after a result, so the swipe layout only shows progress
        // from then on.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeSearch).isEnabled = false
    }

    /**
     * Only makes the text visible; nothing in this class hides it again.
     */
    fun noResult() {
        requireView().findViewById<CustomFontTextView>(R.id.txtNoresult).visibility = View.VISIBLE
    }

    fun setFontMenu() {
        // The theme wrapper gives the popup the PopupMenu style.
        val wrapper = ContextThemeWrapper(activity, R.style.PopupMenu)

        popup = PopupMenu(wrapper, requireView().findViewById<ImageView>(R.id.btnSearchSort))
        popup.inflate(R.menu.menu_sort_result)

        // Marks the saved sort choice when the menu is rebuilt for a new view.
        popup.menu.getItem(indexSortChecked).isChecked = true

        val m = popup.menu
        // Both top-level items and the items of their submenus get the custom font.
        for (i in 0 until m.size()) {
            val mi = m.getItem(i)

            val subMenu = mi.subMenu
            if (subMenu != null && subMenu.size() > 0) {
                for (j in 0 until subMenu.size()) {
                    val subMenuItem = subMenu.getItem(j)
                    applyFontToMenuItem(subMenuItem)
                }
            }

            applyFontToMenuItem(mi)
        }

    }

    fun applyFontToMenuItem(mi: MenuItem) {
        // The font is loaded from the app assets on every call.
        val font = Typeface.createFromAsset(activity.assets, "psl.ttf")

        val mNewTitle = SpannableString(mi.title)
        // The span covers the whole title, so the entire item text uses the font.
        mNewTitle.setSpan(CustomTypefaceSpan("", font), 0, mNewTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        mi.title = mNewTitle
    }

    /**
     * Builds a new adapter over the result's formula list and wires the sort menu and the scroll
     * listener for the next page. Both closures keep a reference to this result.
     */
    fun setRecyclerView_And_MenuSort(it: Gson_Param_List) {

        // The adapter holds the list itself, so items added to it later only need a notify call.
        adapter = Adapter_RecyclerView_SearchResult(it.formula!!, activity)

        requireView().findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_search).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.rv_search).layoutAnimation = JAnimation(activity).animateRecyclerView()


        // OnMenuItem Click Sort Search Result

        popup.setOnMenuItemClickListener { item ->

            when (item.itemId) {
                R.id.sort_date1 -> {
                    // Each sort item resets page to 1, so setSearchSuccess builds a new adapter
                    // for the re-sorted first page.
                    page = 1
                    sort_order = "idarticle"
                    sort_by = "DESC"

                    loadAPI(sort_order, sort_by)

                    item.isChecked = !item.isChecked
                }

                R.id.sort_date2 -> {
                    page = 1
                    sort_order = "idarticle"
                    sort_by = "ASC"

                    loadAPI(sort_order, sort_by)

                    item.isChecked = !item.isChecked
                }

                R.id.sort_engine -> {
                    page = 1
                    sort_order = "editername"
                    sort_by = "DESC"

                    loadAPI(sort_order, sort_by)

                    item.isChecked = !item.isChecked
                }

                R.id.sort_engine2 -> {
                    page = 1
                    sort_order = "editername"
                    sort_by = "ASC"

                    loadAPI(sort_order, sort_by)

                    item.isChecked = !item.isChecked
                }

                R.id.sort_make1 -> {
                    page = 1
                    sort_order = "title"
                    sort_by = "DESC"

                    loadAPI(sort_order, sort_by)

                    item.isChecked = !item.isChecked
                }

                R.id.sort_make2 -> {
                    page = 1
                    sort_order = "title"
                    sort_by = "ASC"

                    loadAPI(sort_order, sort_by)

                    item.isChecked = !item.isChecked
                }

                R.id.sort_price -> {
                    page = 1
                    sort_order = "magazinepage"
                    sort_by = "DESC"

                    loadAPI(sort_order, sort_by)

                    item.isChecked = !item.isChecked
                }

                R.id.sort_price2 -> {
                    page = 1
                    sort_order = "magazinepage"
                    sort_by = "ASC"

                    loadAPI(sort_order, sort_by)

                    item.isChecked = !item.isChecked
                }
            }
            // Returning false leaves the click unconsumed.
            false
        }


        // Set LinearLayoutManager For Scrolling Update

        linearLayoutManager = requireView().findViewById<RecyclerView>(R.id.rv_search).layoutManager as LinearLayoutManager

        // The listener of an earlier list would stay on, holding that list, so it is removed first.
        requireView().findViewById<RecyclerView>(R.id.rv_search).clearOnScrollListeners()
        // Fires on each scroll step. It asks for the next page once the last item is visible,
        // while not already loading and while pages remain.
        requireView().findViewById<RecyclerView>(R.id.rv_search).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val totalItemCount = linearLayoutManager!!.itemCount
                val lastVisibleItem = linearLayoutManager!!.findLastVisibleItemPosition()


                // This is true once the last position is visible: with 20 items it holds when
                // findLastVisibleItemPosition returns 19.
                if (!isLoading && totalItemCount <= lastVisibleItem + 1) {

                    // Compared with the page count of the result this listener was built with.
                    // With pageall 3, pages 2 and 3 load; after page 3 the page field is 4 and
                    // loading stops.
                    if (page <= it.search!!.pageall!!.toInt()) {

                        // An empty item is appended so a row shows at the end while the next page
                        // loads; one left by a failed page is used again.
                        if (it.formula!!.isEmpty() || it.formula!!.last().id != null) {
                            // The new DataFormula is the loading row; an item whose id is null
                            // counts as already present.
                            it.formula!!.add(Gson_Param_List.DataFormula())

                            requireView().findViewById<RecyclerView>(R.id.rv_search).post {
                                // Posting defers the notify until the RecyclerView is no longer
                                // mid-scroll.
                                adapter!!.notifyItemInserted(it.formula!!.size - 1)
                            }
                        }

                        loadAPI(sort_order, sort_by)

                        // Cleared again by setSearchSuccess or setSearchFail.
                        isLoading = true

                    }


                }
            }
        })

    }

    // Support fragment 28.0.0 has no requireView(); this gives the same view or throws.
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    override fun onResume() {
        super.onResume()

        // Redraws the rows in case their data changed while the fragment was paused.
        if (adapter != null)
            adapter?.notifyDataSetChanged()

    }


}
