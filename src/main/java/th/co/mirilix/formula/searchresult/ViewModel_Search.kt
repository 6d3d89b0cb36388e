/*
 * Fetches paged search results from a Retrofit service and exposes the combined list through
 * LiveData. Both load methods read the user and guest ids from preferences, enqueue a request, and
 * pass the response body to cacheDataAndPushToSubscribe, which keeps params as the running list
 * across pages. Failed calls post null. The constructor registers the object as a lifecycle
 * observer and onDestroy removes it; the other lifecycle callbacks only log.
 */
package th.co.mirilix.formula.searchresult

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.formula.R
import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_service.APIService
import th.co.mirilix.formula.z_util.BaseViewModel
import th.co.mirilix.formula.z_util.JPreference

class ViewModel_Search : BaseViewModel,LifecycleObserver  {

    val activity: Activity
    val lifecycle: Lifecycle



    /**
     * Registering here is what makes the annotated lifecycle methods receive events, including
     * onDestroy, which unregisters.
     */
    constructor(lifecycle: Lifecycle, activity: Activity) : super() {
        this.lifecycle = lifecycle
        this.activity = activity
        this.lifecycle.addObserver(this)
    }

    /**
     * Works like loadAPI but calls getSearchExplore, which has no brand or year filters. Both
     * methods share params, so a later page from one is appended to whatever list the other left.
     */
    fun loadExploreSearch(keyword: String = "", page:Int=0,sort_order:String="idarticle",sort_by:String="DESC") {
        val pref = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        var userId = pref.getString(activity.resources.getString(R.string.KEYWORD_USERID), "")
        var guestId = pref.getString(activity.resources.getString(R.string.KEYWORD_GUESTID), "")
        var apiService = APIService().createService()
        // The call runs asynchronously. Retrofit on Android delivers callbacks on the main thread,
        // which is why the handlers can set the LiveData value directly.
        apiService!!.getSearchExplore(userId!!,guestId!!,keyword,page,sort_order,sort_by).enqueue(object : Callback<Gson_Param_List> {
            override fun onResponse(call: Call<Gson_Param_List>, response: Response<Gson_Param_List>) {
                logRes(response.body())
                cacheDataAndPushToSubscribe(response.body(),page)
            }

            // Network and parsing errors post null, the same value as an HTTP error, so observers
            // cannot tell them apart.
            override fun onFailure(call: Call<Gson_Param_List>, t: Throwable) {
                fail()
            }
        })
    }

    fun loadAPI(brand: String = "", yearFrom: String = "", yearTo: String = "", keyword: String = "", page:Int=0,sort_order:String="idarticle",sort_by:String="DESC") {
        val pref = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        var userId = pref.getString(activity.resources.getString(R.string.KEYWORD_USERID), "")
        var guestId = pref.getString(activity.resources.getString(R.string.KEYWORD_GUESTID), "")
        var apiService = APIService().createService()
        apiService!!.getSearchResult(userId!!,guestId!!,brand,yearFrom,yearTo,keyword,page,sort_order,sort_by).enqueue(object : Callback<Gson_Param_List> {
            override fun onResponse(call: Call<Gson_Param_List>, response: Response<Gson_Param_List>) {
                logRes(response.body())
                cacheDataAndPushToSubscribe(response.body(),page)
            }

            override fun onFailure(call: Call<Gson_Param_List>, t: Throwable) {
                fail()
            }
        })
    }

    /**
     * Holds the combined list of every page loaded since the last page-1 result.
     */
    var params: Gson_Param_List? = null
    /**
     * Observers get either the params instance itself or null.
     */
    val resultMutableLiveData: MutableLiveData<Gson_Param_List?> = MutableLiveData<Gson_Param_List?>()
    /**
     * A null result (an HTTP error) or formula list posts null, as a failure does. Otherwise the
     * cached last item is removed before appending. For example, 10 items plus a loader, then a
     * 10-item page, gives 20 items.
     */
    fun cacheDataAndPushToSubscribe(result: Gson_Param_List?, page:Int=0) {
        if (result?.formula != null) {
            // Only page 1 replaces the cache. Any other page, including the default 0, appends, so
            // params must already hold a non-empty formula list from an earlier page-1 result.
            if (page!=1) {
                // remove loading
                params!!.formula!!.removeAt(params!!.formula!!.size-1)
                // append item list
                for (item in result.formula!!){
                    params!!.formula!!.add(item)
                }
                // The same params object is set again after being changed in place, so observers
                // keep a reference to the growing list.
                resultMutableLiveData.value = params
            } else {
                params = result
                resultMutableLiveData.value = params
            }
        } else {
            fail()
        }
    }

    fun fail() {
        resultMutableLiveData.value = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Log.v("onStart", "onStart called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Log.v("onResume", "onResume called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Log.v("onPause", "onPause called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Log.v("onStop", "onStop called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.v("onDestroy", "onDestroy called")
        // Removing the observer stops the lifecycle from keeping a reference to this view model
        // after destroy.
        lifecycle.removeObserver(this)
    }

    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared", "on cleared called")
    }



}
