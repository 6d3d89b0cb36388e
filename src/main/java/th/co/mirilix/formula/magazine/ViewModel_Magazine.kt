/*
 * Fetches the formula list for an id and publishes the result through resultMutableLiveData. The
 * instance registers itself as a lifecycle observer in init and unregisters on ON_DESTROY, and its
 * other lifecycle callbacks only log. loadAPI reads the user and guest ids from JPreference,
 * builds the URL from BASE_URL, and enqueues a Retrofit call. Success posts the body and failure
 * posts null, so observers must handle null.
 */
package th.co.mirilix.formula.magazine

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

class ViewModel_Magazine(
    val lifecycle: Lifecycle,
    val activity: Activity
) : BaseViewModel(), LifecycleObserver {

    /**
     * Runs after the constructor properties are set, so lifecycle is available for registration.
     */
    init {
        lifecycle.addObserver(this)
    }

    /**
     * A null value means the request failed or the response had no body.
     */
    val resultMutableLiveData = MutableLiveData<Gson_Param_List>()

    /**
     * The default id "" gives a path ending in "formula/", and id "7" gives BASE_URL plus
     * "formula/7".
     */
    fun loadAPI(id:String = "") {

        val path = "${APIService.BASE_URL}formula/$id"

        val prefUser =
            JPreference(
                activity,
                activity.resources.getString(R.string.CONFIG_USER)
            )
        // A missing key yields the "" default, which satisfies the non-null assertions below.
        val firebaseid = prefUser.getString(activity.resources.getString(R.string.KEYWORD_USERID),"")
        val guestid = prefUser.getString(activity.resources.getString(R.string.KEYWORD_GUESTID),"")

        // enqueue is asynchronous. On Android, Retrofit runs the callbacks on the main thread,
        // which is why value can be set directly.
        val request = APIService().createService()!!.getList(firebaseid!!,guestid!!,path)
        request.enqueue(object: Callback<Gson_Param_List> {
            override fun onResponse(call: Call<Gson_Param_List>, response: Response<Gson_Param_List>) {
                // Retrofit returns a null body for non-2xx responses, so an HTTP error also
                // publishes null.
                logRes(response.body())
                cacheDataAndPushToSubscribe(response.body())
            }

            override fun onFailure(call: Call<Gson_Param_List>, t: Throwable) {
                resultMutableLiveData.value = null
            }

        })
    }

    fun cacheDataAndPushToSubscribe(result: Gson_Param_List?){
        resultMutableLiveData.value = result
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Log.v("onStart","onStart called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Log.v("onResume","onResume called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Log.v("onPause","onPause called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Log.v("onStop","onStop called")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.v("onDestroy","onDestroy called")
        // Unregistering stops the lifecycle from keeping a reference to this object.
        lifecycle.removeObserver(this)
    }

    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared","on cleared called")
    }

}
