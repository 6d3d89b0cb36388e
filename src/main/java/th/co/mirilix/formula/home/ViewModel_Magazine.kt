/*
 * Loads magazine data through the API service and exposes it via a LiveData; unlike the ads and
 * config view models it extends BaseViewModel and hands each non-null response body to logRes
 * before publishing. The instance registers itself on the given lifecycle at construction and
 * unregisters at ON_DESTROY, with the other lifecycle hooks only logging. Callers observe
 * resultMutableLiveData and then call loadAPI.
 */
package th.co.mirilix.formula.home

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.formula.z_model.Gson_Param_Magazine
import th.co.mirilix.formula.z_service.APIService
import th.co.mirilix.formula.z_util.BaseViewModel

class ViewModel_Magazine(lifecycle: Lifecycle, activity: Activity) : BaseViewModel(), LifecycleObserver {
    val lifecycle: Lifecycle = lifecycle
    val activity: Activity = activity
    val resultMutableLiveData = MutableLiveData<Gson_Param_Magazine>()

    init {
        lifecycle.addObserver(this@ViewModel_Magazine)
    }

    fun loadAPI() {
        val call = APIService().createService()!!.getMagazine()
        call.enqueue(object : Callback<Gson_Param_Magazine> {
            override fun onResponse(call: Call<Gson_Param_Magazine>, response: Response<Gson_Param_Magazine>) {
                // logRes runs only when the body is non-null; a null body skips it but is still
                // published on the next line.
                response.body()?.let { logRes(it) }
                cacheDataAndPushToSubscribe(response.body())
            }
            override fun onFailure(call: Call<Gson_Param_Magazine>, t: Throwable) {
                cacheDataAndPushToSubscribe(null)
            }
        })
    }
    fun cacheDataAndPushToSubscribe(result: Gson_Param_Magazine?) {
        // Setting value replaces any earlier result, so a later failed call overwrites a good one
        // with null.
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
        lifecycle.removeObserver(this@ViewModel_Magazine)
    }

    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared", "on cleared called")
    }
}
