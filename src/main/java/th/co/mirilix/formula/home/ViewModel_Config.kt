/*
 * Requests the app configuration through the API service with no parameters and publishes the
 * result, or null on failure, to a LiveData. It follows the same sequence as the ads view model:
 * init registers it as a lifecycle observer, observers subscribe to resultMutableLiveData before
 * loadAPI runs, and ON_DESTROY removes the registration while the other hooks only log.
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

import th.co.mirilix.formula.z_model.Gson_Param_Config
import th.co.mirilix.formula.z_service.APIService

class ViewModel_Config(lifecycle: Lifecycle, activity: Activity) : ViewModel(), LifecycleObserver {
    val lifecycle: Lifecycle = lifecycle
    val activity: Activity = activity
    val resultMutableLiveData = MutableLiveData<Gson_Param_Config>()

    init {
        lifecycle.addObserver(this@ViewModel_Config)
    }

    fun loadAPI() {
        // The request is queued rather than executed, so loadAPI returns before any value is
        // published.
        val call = APIService().createService()!!.getConfig()
        call.enqueue(object : Callback<Gson_Param_Config> {
            override fun onResponse(call: Call<Gson_Param_Config>, response: Response<Gson_Param_Config>) {
                // A null body, as Retrofit gives for non-2xx responses, is published the same way
                // as a network failure.
                cacheDataAndPushToSubscribe(response.body())
            }
            override fun onFailure(call: Call<Gson_Param_Config>, t: Throwable) {
                cacheDataAndPushToSubscribe(null)
            }
        })
    }
    fun cacheDataAndPushToSubscribe(result: Gson_Param_Config?) {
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
        // Undoes the registration made in init.
        lifecycle.removeObserver(this@ViewModel_Config)
    }

    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared", "on cleared called")
    }
}
