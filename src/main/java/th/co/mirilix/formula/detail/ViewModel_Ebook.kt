/*
 * Fetches the ebook list for the stored user and guest and publishes the result through LiveData.
 * The ViewModel registers itself on the given Lifecycle at construction. loadAPI reads both ids
 * from preferences and enqueues an asynchronous Retrofit call. The response body, or null on
 * failure, is then pushed to resultMutableLiveData. The lifecycle callbacks only log, except
 * ON_DESTROY, which unregisters the observer.
 */
package th.co.mirilix.formula.detail

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel
import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.formula.R
import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_service.APIService
import th.co.mirilix.formula.z_util.JPreference

class ViewModel_Ebook(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver {

    /**
     * Observers get the parsed list, or null after a network failure or an HTTP response with no
     * body.
     */
    val resultMutableLiveData = MutableLiveData<Gson_Param_List>()
    init {
        lifecycle.addObserver(this)
    }

    /**
     * action and id default to empty strings and are passed to the request unchanged.
     */
    fun loadAPI(action: String = "", id: String = ""){
        //get user and guest ids from SharedPreferences
        val userPreference = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        // Both ids are read with "" given as the default when the key is absent.
        val userID = userPreference.getString(activity.resources.getString(R.string.KEYWORD_USERID), "")
        val guestID = userPreference.getString(activity.resources.getString(R.string.KEYWORD_GUESTID), "")

        val service = APIService().createService()
        val call = service!!.getEbook(userID!!, guestID!!, action, id)

        // enqueue returns at once, and Retrofit on Android runs these callbacks on the main
        // thread. That is why setting .value directly is allowed here.
        call.enqueue(object : Callback<Gson_Param_List> {
            override fun onResponse(call: Call<Gson_Param_List>, response: Response<Gson_Param_List>) {

                // response.body() is null for non-2xx responses, so HTTP errors reach observers as
                // null, just like network failures.
                cacheDataAndPushToSubscribe(response.body())
            }

            override fun onFailure(call: Call<Gson_Param_List>, t: Throwable) {

                resultMutableLiveData.value = null
            }
        })
    }

    /**
     * Public, so callers can push a result into the LiveData without making a request.
     */
    fun cacheDataAndPushToSubscribe(result: Gson_Param_List?) {
        resultMutableLiveData.value = result
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart(){
        Log.v("onStart","onStart called")
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume(){
        Log.v("onResume","onResume called")
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause(){
        Log.v("onPause","onPause called")
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop(){
        Log.v("onStop","onStop called")
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        Log.v("onDestroy","onDestroy called")
        // Unregistering stops the Lifecycle from keeping a reference to this ViewModel after
        // destruction.
        lifecycle.removeObserver(this)
    }
    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared","on cleared called")
    }
}
