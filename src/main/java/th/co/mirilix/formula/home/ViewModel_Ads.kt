/*
 * Fetches ads for the current user and guest ids through the API service and publishes the decoded
 * result, or null, to a LiveData that observers subscribe to. Construction registers the view
 * model as an observer of the given lifecycle, whose hooks only log, and the ON_DESTROY hook
 * unregisters it. Callers create the instance, observe resultMutableLiveData, then call loadAPI,
 * and the result arrives asynchronously.
 */
package th.co.mirilix.formula.home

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
import th.co.mirilix.formula.z_model.Gson_Param_Ads
import th.co.mirilix.formula.z_service.APIService
import th.co.mirilix.formula.z_util.JPreference

class ViewModel_Ads(lifecycle: Lifecycle, activity: Activity) : ViewModel(), LifecycleObserver {
    val lifecycle: Lifecycle = lifecycle
    val activity: Activity = activity
    /**
     * Holds the last result; null means the call failed or the response had no body, and the two
     * cases look the same to observers.
     */
    val resultMutableLiveData = MutableLiveData<Gson_Param_Ads>()

    init {
        lifecycle.addObserver(this@ViewModel_Ads)
    }

    fun loadAPI() {
        // Both ids come from the preference store named by the CONFIG_USER resource, looked up by
        // the KEYWORD_USERID and KEYWORD_GUESTID resource keys.
        val JConfig = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        val paramUserID = JConfig.getString(activity.resources.getString(R.string.KEYWORD_USERID), "")
        val paramGuestID = JConfig.getString(activity.resources.getString(R.string.KEYWORD_GUESTID), "")
        val call = APIService().createService()!!.getAds(paramUserID!!, paramGuestID!!)
        call.enqueue(object : Callback<Gson_Param_Ads> {
            override fun onResponse(call: Call<Gson_Param_Ads>, response: Response<Gson_Param_Ads>) {
                // Retrofit gives a null body for non-2xx responses, so an HTTP error status also
                // publishes null.
                cacheDataAndPushToSubscribe(response.body())
            }
            override fun onFailure(call: Call<Gson_Param_Ads>, t: Throwable) {
                cacheDataAndPushToSubscribe(null)
            }
        })
    }
    fun cacheDataAndPushToSubscribe(result: Gson_Param_Ads?) {
        // Uses setValue, which LiveData only accepts on the main thread; each call replaces the
        // previous value.
        resultMutableLiveData.value = result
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
        // Pairs with the addObserver call in init so the lifecycle stops holding this view model
        // as an observer.
        lifecycle.removeObserver(this@ViewModel_Ads)
    }

    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared", "on cleared called")
    }
}
