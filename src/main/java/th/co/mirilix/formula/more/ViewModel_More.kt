/*
 * Fetches the rules from the API service in the background and publishes the result through
 * resultMutableLiveData. Observers receive the response body when a response arrives and null when
 * the call fails. The instance registers itself as an observer of the given lifecycle when it is
 * constructed.
 */
package th.co.mirilix.formula.more

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.formula.z_model.Gson_Param_Rules
import th.co.mirilix.formula.z_service.APIService

class ViewModel_More (
    val lifecycle: Lifecycle ,
    val activity: Activity

) : ViewModel() , LifecycleObserver {

    /**
     * Holds the latest rules, or null after a failed call.
     */
    val resultMutableLiveData : MutableLiveData<Gson_Param_Rules> = MutableLiveData()

    init {
        lifecycle.addObserver(this)
    }

    fun loadAPI(){
        val api = APIService().createService()!!
        api.getRules().enqueue(object : Callback<Gson_Param_Rules> {
            override fun onResponse(call: Call<Gson_Param_Rules>, response: Response<Gson_Param_Rules>) {
                // Retrofit gives a null body for non-2xx responses, so observers also get null in
                // that case.
                cacheDataAndPushToSubscribe(response.body())
            }

            override fun onFailure(call: Call<Gson_Param_Rules>, t: Throwable) {
                resultMutableLiveData.value = null
            }
        })
    }

    fun cacheDataAndPushToSubscribe(result: Gson_Param_Rules?){
        resultMutableLiveData.value = result
    }
}
