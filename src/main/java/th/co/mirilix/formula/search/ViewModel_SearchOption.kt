/*
 * Fetches the brand and year option lists through the Retrofit service and puts each result on its
 * own LiveData, so each list is loaded and observed separately. loadBrand and loadYear each build
 * a fresh service and enqueue one call. The callbacks run on the main thread because APIService
 * sets that callback executor, which is why they assign value rather than postValue. The ViewModel
 * registers itself on the given Lifecycle when it is built and unregisters on ON_DESTROY.
 */
package th.co.mirilix.formula.search

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.formula.z_model.Gson_Param_Brand
import th.co.mirilix.formula.z_model.Gson_Param_Year
import th.co.mirilix.formula.z_service.APIService

/**
 * Loads the brand and year lists for the search form (the explore screen uses the brand list too).
 * Each LiveData receives null on a failure or an error response.
 */
class ViewModel_SearchOption(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver {

    val resultMutableLiveBrand = MutableLiveData<Gson_Param_Brand>()
    val resultMutableLiveYear = MutableLiveData<Gson_Param_Year>()

    init {
        lifecycle.addObserver(this)
    }

    fun loadBrand() {
        APIService().createService()!!.getBrand().enqueue(object : Callback<Gson_Param_Brand> {
            override fun onResponse(call: Call<Gson_Param_Brand>, response: Response<Gson_Param_Brand>) {
                // response.body() is null for a non-2xx status, so an error response reaches
                // observers as null without a separate branch.
                resultMutableLiveBrand.value = response.body()
            }

            override fun onFailure(call: Call<Gson_Param_Brand>, t: Throwable) {
                resultMutableLiveBrand.value = null
            }
        })
    }

    fun loadYear() {
        APIService().createService()!!.getYear().enqueue(object : Callback<Gson_Param_Year> {
            override fun onResponse(call: Call<Gson_Param_Year>, response: Response<Gson_Param_Year>) {
                resultMutableLiveYear.value = response.body()
            }

            override fun onFailure(call: Call<Gson_Param_Year>, t: Throwable) {
                resultMutableLiveYear.value = null
            }
        })
    }

    /**
     * Fires on the owning Lifecycle's ON_DESTROY and removes the observer added in init, so the
     * lifecycle stops holding this ViewModel.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycle.removeObserver(this)
    }
}
