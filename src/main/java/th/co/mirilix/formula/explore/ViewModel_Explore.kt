/*
 * Fetches the explore keywords through Retrofit for the user and guest ids kept in preferences,
 * and publishes the body through resultMutableLiveData. It adds itself as an observer of the
 * lifecycle it is given and removes itself on ON_DESTROY.
 */
package th.co.mirilix.formula.explore

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.formula.R
import th.co.mirilix.formula.z_model.Gson_Param_Explore
import th.co.mirilix.formula.z_service.APIService
import th.co.mirilix.formula.z_util.JPreference

/**
 * Loads the explore keywords for the stored user and guest ids; null on a failure or an error
 * response. The brand list comes from search.ViewModel_SearchOption.
 */
class ViewModel_Explore(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver {

    val resultMutableLiveData = MutableLiveData<Gson_Param_Explore>()

    init {
        lifecycle.addObserver(this)
    }

    fun loadAPI() {
        // Both ids are read at call time, so a user id stored or cleared after construction is
        // used by the next load.
        val pref = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        val userId = pref.getString(activity.resources.getString(R.string.KEYWORD_USERID), "")
        val guestId = pref.getString(activity.resources.getString(R.string.KEYWORD_GUESTID), "")
        APIService().createService()!!.getExplore(userId!!, guestId!!).enqueue(object : Callback<Gson_Param_Explore> {
            override fun onResponse(call: Call<Gson_Param_Explore>, response: Response<Gson_Param_Explore>) {
                // response.body() is null for a non-success status, so observers see the same null
                // as on a network failure.
                resultMutableLiveData.value = response.body()
            }

            override fun onFailure(call: Call<Gson_Param_Explore>, t: Throwable) {
                resultMutableLiveData.value = null
            }
        })
    }

    /**
     * Unregisters so the lifecycle no longer holds this object after destruction.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycle.removeObserver(this)
    }
}
