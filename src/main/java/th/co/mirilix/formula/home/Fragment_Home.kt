/*
 * Builds the home screen: a collapsing header that shows an ads gallery, a magazine list below it,
 * and a search overlay above both. Three view models each load one kind of data. The observers
 * registered in onCreate send each result to a setXxxSuccess or setXxxFail method. The success
 * methods keep the result in a field, so a recreated view reuses it instead of loading again.
 * Pull-to-refresh reloads all three, and touching the search field puts Fragment_Search into the
 * overlay container until the close button removes it. onAttach must set activity before onCreate
 * builds the view models.
 */
package th.co.mirilix.formula.home

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.rd.PageIndicatorView

import th.co.mirilix.formula.R
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.search.Fragment_Search
import th.co.mirilix.formula.z_model.Gson_Param_Ads
import th.co.mirilix.formula.z_model.Gson_Param_Config
import th.co.mirilix.formula.z_model.Gson_Param_Magazine
import th.co.mirilix.formula.z_util.CustomFontEditTextView
import th.co.mirilix.formula.z_util.JAnimation
import th.co.mirilix.formula.z_util.JPreference
import th.co.mirilix.formula.z_util.Util

class Fragment_Home : Fragment() {
	/**
	 * This field hides the inherited activity property, so code that needs the Fragment's own
	 * activity calls getActivity() explicitly. It is set only when the host is an Activity, and
	 * the cast then requires an Activity_Main.
	 */
	lateinit var activity: Activity

	/**
	 * The last results received. They live as long as the fragment instance, so they outlast a
	 * destroyed and recreated view.
	 */
	var dataAds: Gson_Param_Ads? = null
	var dataMag: Gson_Param_Magazine? = null
	var dataConfig: Gson_Param_Config? = null

	lateinit var viewAds: ViewModel_Ads
	lateinit var viewMag: ViewModel_Magazine
	lateinit var viewConfig: ViewModel_Config

	/**
	 * True while the search overlay is open. The touch and close listeners use it so each acts
	 * only once per open or close.
	 */
	var isSearchEnable = false

	companion object {
		/**
		 * Creates the fragment with an empty argument bundle.
		 */
		fun newInstance(): Fragment_Home {

			val fragment = Fragment_Home()
			val bundle = Bundle()

			fragment.arguments = bundle

			return fragment
		}
	}

	override fun onAttach(context: Context?) {
		super.onAttach(context)

		if (context is Activity) {
			activity = context as Activity_Main
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Uses the activity field, so this only works once onAttach has assigned it.
		viewAds = ViewModel_Ads(lifecycle, activity)
		// These observers follow this fragment's lifecycle, so they go with the fragment; a result
		// that arrives while it is stopped is delivered when it starts again.
		viewAds.resultMutableLiveData.observe(this, object : android.arch.lifecycle.Observer<Gson_Param_Ads> {
			override fun onChanged(t: Gson_Param_Ads?) {
				if (t != null) {
					setAdsSuccess(t)
				} else {
					setAdsFail()
				}
			}

		})

		viewMag = ViewModel_Magazine(lifecycle, activity)
		viewMag.resultMutableLiveData.observe(this, object : android.arch.lifecycle.Observer<Gson_Param_Magazine> {
			override fun onChanged(t: Gson_Param_Magazine?) {
				if (t != null) {
					setMagazineSuccess(t)
				} else {
					setMagazineFail()
				}
			}

		})

		viewConfig = ViewModel_Config(lifecycle, activity)
		// A config load has no failure path: a null result is ignored.
		viewConfig.resultMutableLiveData.observe(this, object : android.arch.lifecycle.Observer<Gson_Param_Config> {
			override fun onChanged(t: Gson_Param_Config?) {
				if (t != null) {
					setConfigSuccess(t)
				}
			}

		})
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.activity_home, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// A new view starts with the search overlay and its close button hidden.
		isSearchEnable = false

		val display = activity.windowManager.defaultDisplay
		val size = Point()
		display.getSize(size)

		val width = size.x

		// The header height is two thirds of the screen width, using integer division. For
		// example, a width of 1080 gives 720 and a width of 1000 gives 666.
		val height = ((width * 2) / 3)

		view.findViewById<AppBarLayout>(R.id.appBarHome).layoutParams = CoordinatorLayout.LayoutParams(width,height)
		view.findViewById<FrameLayout>(R.id.frame).layoutParams = CollapsingToolbarLayout.LayoutParams(width,height)

		(getActivity() as AppCompatActivity).setSupportActionBar(view.findViewById(R.id.toolbarHome))

		(getActivity() as AppCompatActivity).supportActionBar!!.title = getString(R.string.BAR_TITLE_HOME)
		// CollapsingToolbarLayout falls back to the toolbar's title when its own title is null, so
		// a blank space is set to make it draw an empty title.
		view.findViewById<CollapsingToolbarLayout>(R.id.collapsingToolbarLayoutHome).title = " "

		view.findViewById<SwipeRefreshLayout>(R.id.swipeMain).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
			override fun onRefresh() {
				loadAPI()
			}

		})

		view.findViewById<SwipeRefreshLayout>(R.id.swipeMain).setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light)

		// Data already held from an earlier view is redrawn straight away; only data that is
		// missing is requested.
		if (dataAds != null) {

			setAdsSuccess(dataAds!!)

		} else {
			viewAds.loadAPI()
		}

		if (dataMag != null) {

			setMagazineSuccess(dataMag!!)

		} else {
			viewMag.loadAPI()
		}

		if (dataConfig != null) {

			setConfigSuccess(dataConfig!!)

		} else {
			viewConfig.loadAPI()
		}

		view.findViewById<CustomFontEditTextView>(R.id.edtSearchHome).setOnTouchListener(object : View.OnTouchListener {
			override fun onTouch(v: View?, event: MotionEvent?): Boolean {

				view.findViewById<CustomFontEditTextView>(R.id.edtSearchHome).setFocusable(true)
				view.findViewById<CustomFontEditTextView>(R.id.edtSearchHome).setFocusableInTouchMode(true)
				// Only the first touch opens the search fragment; later touches just restore
				// focusability until the close button, or a new view, resets the flag.
				if (!isSearchEnable) {
					view.findViewById<FrameLayout>(R.id.FMContainerSearch).visibility = View.VISIBLE
					view.findViewById<ImageView>(R.id.btnCloseSearch).visibility = View.VISIBLE

					val fragmentSearch = Fragment_Search.newInstance()
					fragmentSearch.setEdittextView(view.findViewById<CustomFontEditTextView>(R.id.edtSearchHome))
					// The transaction goes through the activity's fragment manager, so the search
					// fragment and its back-stack entry belong to the activity, not to this
					// fragment.
					val fm = (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
					if (fm != null) {
						fm.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
						fm.replace(R.id.FMContainerSearch, fragmentSearch)
						fm.addToBackStack(null)
						fm.commit()
					}
				}
				isSearchEnable = true

				// Returning false lets the EditText handle the touch itself as well, for example
				// to place the cursor and show the keyboard.
				return false
			}

		})

		view.findViewById<ImageView>(R.id.btnCloseSearch).setOnClickListener(object : View.OnClickListener {
			override fun onClick(v: View?) {
				if (isSearchEnable) {

					// popBackStack removes the top entry, which is the search transaction when
					// nothing was pushed after it. The count check skips the call when the stack
					// is empty.
					if ((activity as AppCompatActivity).supportFragmentManager.backStackEntryCount > 0) {
						(activity as AppCompatActivity).supportFragmentManager.popBackStack()
					}

					view.findViewById<FrameLayout>(R.id.FMContainerSearch).visibility = View.GONE
					view.findViewById<ImageView>(R.id.btnCloseSearch).visibility = View.GONE

					Util.hideSoftKeyboard(activity)
					view.findViewById<CustomFontEditTextView>(R.id.edtSearchHome).setText("")
					view.findViewById<CustomFontEditTextView>(R.id.edtSearchHome).setFocusable(false)
					view.findViewById<CustomFontEditTextView>(R.id.edtSearchHome).setFocusableInTouchMode(false)
					Log.v("hasFocus2", view.findViewById<CustomFontEditTextView>(R.id.edtSearchHome).hasFocus().toString())
				}
				// The flag is cleared even when the overlay was already closed.
				isSearchEnable = false
			}

		})

	}

	/**
	 * Reloads all three sources and shows the refresh spinner. Only a magazine result, success or
	 * failure, turns the spinner off again; ads and config results leave it alone. The isAdded
	 * check skips the work when the fragment is detached, because view would be null then.
	 */
	fun loadAPI() {

		if (isAdded) {
			view!!.findViewById<SwipeRefreshLayout>(R.id.swipeMain).isRefreshing = true
			viewMag.loadAPI()
			viewAds.loadAPI()
			viewConfig.loadAPI()
		}

	}

	fun setMagazineFail() {

		if (isAdded) {
			view!!.findViewById<SwipeRefreshLayout>(R.id.swipeMain).isRefreshing = false
		}

	}

	/**
	 * Keeps the result, then builds a new layout manager, adapter and entry animation on every
	 * call, and stops the spinner.
	 */
	fun setMagazineSuccess(value: Gson_Param_Magazine) {

		if (isAdded) {
			dataMag = value

			if (dataMag != null) {
				val adapter = Adapter_RecyclerView_Years(dataMag!!, activity)
				view!!.findViewById<RecyclerView>(R.id.rvMain).layoutManager = LinearLayoutManager(activity)
				view!!.findViewById<RecyclerView>(R.id.rvMain).adapter = adapter

				val animation = JAnimation(activity)

				view!!.findViewById<RecyclerView>(R.id.rvMain).layoutAnimation = animation.animateRecyclerView()

				view!!.findViewById<SwipeRefreshLayout>(R.id.swipeMain).isRefreshing = false
			}
		}

	}

	/**
	 * A failed ads load hides the header the same way an empty ads list does.
	 */
	fun setAdsFail() {

		if (isAdded) {
			setGalleryHide()
		}

	}

	/**
	 * The number of ads picks the layout. Zero ads hide the header. One or more restore and show
	 * it, and the page indicator is attached only for two or more ads. When the ads list is null,
	 * the header is left as it is. The pager adapter is set in every non-null case, including when
	 * the header is hidden.
	 */
	fun setAdsSuccess(value: Gson_Param_Ads) {

		if (isAdded) {
			dataAds = value

			if (dataAds != null) {

				if (dataAds!!.ads != null) {
					if (dataAds!!.ads!!.size > 0) {

						// A header that an earlier empty or failed load hid gets its size and place back.
						val size = Point()
						activity.windowManager.defaultDisplay.getSize(size)
						view!!.findViewById<AppBarLayout>(R.id.appBarHome).layoutParams = CoordinatorLayout.LayoutParams(size.x, (size.x * 2) / 3)
						view!!.findViewById<FrameLayout>(R.id.frame).layoutParams = CollapsingToolbarLayout.LayoutParams(size.x, (size.x * 2) / 3)
						view!!.findViewById<LinearLayout>(R.id.lnHome).layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
								.apply { behavior = AppBarLayout.ScrollingViewBehavior() }
						view!!.findViewById<AppBarLayout>(R.id.appBarHome).visibility = View.VISIBLE
						view!!.findViewById<FrameLayout>(R.id.frame).visibility = View.VISIBLE

						if (dataAds!!.ads!!.size > 1) {

							view!!.findViewById<PageIndicatorView>(R.id.indicatorHome).setViewPager(view!!.findViewById<ViewPager>(R.id.viewpager))
						}

					} else {

						setGalleryHide()
					}
				}

				view!!.findViewById<ViewPager>(R.id.viewpager).adapter = PagerAdapter_Ads(activity, dataAds!!)
			}
		}
	}

	/**
	 * Stores the checkout value from the config in the CONFIG_USER preferences under the
	 * KEYWORD_CHECKOUT key, but only when it is non-null.
	 */
	fun setConfigSuccess(value: Gson_Param_Config) {

		if (isAdded) {
			dataConfig = value

			if (dataConfig != null) {

				if (dataConfig!!.checkout != null) {

					JPreference(activity, getString(R.string.CONFIG_USER)).putString(getString(R.string.KEYWORD_CHECKOUT), dataConfig!!.checkout!!)
				}
			}
		}

	}

	/**
	 * Collapses the header to zero size and hides it. The content layout switches to wrap_content
	 * without the scrolling behaviour, so it no longer sits under the app bar. There is no isAdded
	 * check here, so callers must make that check before calling.
	 */
	fun setGalleryHide() {

		view!!.findViewById<AppBarLayout>(R.id.appBarHome).layoutParams = CoordinatorLayout.LayoutParams(0,0)
		view!!.findViewById<FrameLayout>(R.id.frame).layoutParams = CollapsingToolbarLayout.LayoutParams(0,0)
		view!!.findViewById<LinearLayout>(R.id.lnHome).layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
		view!!.findViewById<FrameLayout>(R.id.frame).visibility = View.GONE
		view!!.findViewById<AppBarLayout>(R.id.appBarHome).visibility = View.GONE

	}

}
