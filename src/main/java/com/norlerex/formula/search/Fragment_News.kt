package com.norlerex.formula.search

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import th.co.mirilix.formula.R
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.more.news.Adapter_RecyclerView_News
import th.co.mirilix.formula.more.news.ViewModel_News
import th.co.mirilix.formula.z_model.Gson_Param_News
import th.co.mirilix.formula.z_util.JAnimation

class Fragment_News : Fragment() {

    lateinit var activity: Activity
    lateinit var adapter: Adapter_RecyclerView_News
    var isLoading: Boolean = false
    var paramNews: Gson_Param_News?= null
    lateinit var viewNews: ViewModel_News
    var page: Int = 1
    var catID: String = ""
    var catName: String = ""
    companion object {
        /**
         * Values go into arguments so they survive fragment recreation; onCreate reads missing
         * ones as empty strings.
         */
        fun newInstance(catName: String = "", catID: String = "") : Fragment_News {
            val bundle = Bundle().apply {
                putString("catName", catName)
                putString("catID", catID)
            }
            return Fragment_News().apply {
                arguments = bundle
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Activity) {
            // The host must be Activity_Main; any other Activity throws ClassCastException here.
            activity = context as Activity_Main
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        catID = arguments?.getString("catID") ?: ""
        catName = arguments?.getString("catName") ?: ""
        viewNews = ViewModel_News(lifecycle, activity).apply {
            // Bound to this fragment's lifecycle, so the observer goes with the fragment.
            resultMutableLiveData.observe(this@Fragment_News, Observer {
                if (it != null) {
                    setNewsSuccess(it)
                } else {
                    setNewsFail()
                }
            })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //---------------------------- Swipe Refresh ----------------------------------------
        this.view!!.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipeNews).setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        this.view!!.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipeNews).isRefreshing = true
        //------------------------------------------------------------------------------------
        // A result kept from an earlier view is shown again in this view's list; its page was
        // already counted.
        paramNews?.let {
            page--
            setNewsSuccess(it)
        } ?: let {
            viewNews.loadAPI(catName, catID, page)
        }
    }

    fun setNewsFail() {
        Log.v("setNewsFail", "fail")
        // A failed next page keeps its loading row, and the next scroll to the end asks for that
        // page again.
        isLoading = false
    }

    fun setNewsSuccess(data: Gson_Param_News) {
        // A result can arrive after the fragment is detached or its view is gone; without this
        // return, view!! below would throw.
        if (!isAdded || view == null) return
        paramNews = data
        //-------------------------- attach adapter to recyclerView, set animation-----------------------------
        paramNews?.run {
            // The first success, or a new view, builds the adapter, layout and scroll listener;
            // later pages only refresh the existing adapter.
            if (page == 1 || view!!.findViewById<RecyclerView>(R.id.rvNews).adapter == null) {
                adapter = Adapter_RecyclerView_News(news!!, activity)
                view!!.findViewById<RecyclerView>(R.id.rvNews).layoutManager = LinearLayoutManager(activity)
                view!!.findViewById<RecyclerView>(R.id.rvNews).adapter = adapter
                val animation = JAnimation(activity)
                view!!.findViewById<RecyclerView>(R.id.rvNews).layoutAnimation = animation.animateRecyclerView()
                val manager = view!!.findViewById<RecyclerView>(R.id.rvNews).layoutManager as LinearLayoutManager
                view!!.findViewById<RecyclerView>(R.id.rvNews).addOnScrollListener(object: RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val itemCount = manager.itemCount
                        val lastVisiblePosition = manager.findLastVisibleItemPosition()
                        // Loads the next page once the last item is visible. isLoading blocks
                        // repeat requests from further scroll events until the next success resets
                        // it.
                        if (!isLoading && itemCount <= lastVisiblePosition + 1) {
                            // Appends an empty row to the list so it grows by one while the next
                            // page request runs; one left by a failed page is used again.
                            if (news!!.isEmpty() || news!!.last().id != null) {
                                news!!.add(Gson_Param_News.DataNews())
                                // Notifying is posted so the adapter does not change during the
                                // RecyclerView scroll callback.
                                view!!.findViewById<RecyclerView>(R.id.rvNews).post {
                                    adapter.notifyItemInserted(news!!.size -1)
                                }
                            }
                            viewNews.loadAPI(catName, catID, page)
                            isLoading = true
                        }
                    }
                })
            } else {
                view!!.findViewById<RecyclerView>(R.id.rvNews).post {
                    adapter.notifyDataSetChanged()
                }
                isLoading = false
            }
        }
        //------------------------------------------------------------------------------------
        //-------------------------- close refreshing ----------------------------------------
        page++
        view!!.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipeNews).isRefreshing = false
        // Swipe is disabled after the first load, so the spinner only marks initial loading.
        view!!.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.swipeNews).isEnabled = false
        //------------------------------------------------------------------------------------
    }


}
