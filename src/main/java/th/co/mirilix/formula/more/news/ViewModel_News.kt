/*
 * Loads news pages by category through Retrofit and keeps one growing list across pages,
 * publishing it through resultMutableLiveData. loadAPI reads the stored user and guest ids for
 * each request and passes the body to cacheDataAndPushToSubscribe, which merges it with the kept
 * result. Page 1 has to come before any later page, because later pages append to the list page 1
 * set.
 */
package th.co.mirilix.formula.more.news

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
import th.co.mirilix.formula.z_model.Gson_Param_News
import th.co.mirilix.formula.z_service.APIService
import th.co.mirilix.formula.z_util.JPreference

class ViewModel_News(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver {

    /**
     * The merged result across pages; page 1 replaces it, and later pages change it in place.
     */
    var params: Gson_Param_News? = null
    val resultMutableLiveData = MutableLiveData<Gson_Param_News>()

    init {
        lifecycle.addObserver(this)
    }

    fun loadAPI(catName: String, catID: String, page: Int) {
        val pref = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        val userId = pref.getString(activity.resources.getString(R.string.KEYWORD_USERID), "")
        val guestId = pref.getString(activity.resources.getString(R.string.KEYWORD_GUESTID), "")
        APIService().createService()!!.getNews(userId!!, guestId!!, catName, catID, page).enqueue(object : Callback<Gson_Param_News> {
            override fun onResponse(call: Call<Gson_Param_News>, response: Response<Gson_Param_News>) {
                cacheDataAndPushToSubscribe(response.body(), page)
            }

            override fun onFailure(call: Call<Gson_Param_News>, t: Throwable) {
                resultMutableLiveData.value = null
            }
        })
    }

    /**
     * Page 1 replaces the kept result. A later page drops the kept list's last (loading) row and
     * appends its items, then the same kept object is published again.
     */
    fun cacheDataAndPushToSubscribe(result: Gson_Param_News?, page: Int) {
        // Returning here leaves params untouched, so after a failed page the next page still
        // appends to the earlier ones.
        if (result?.news == null) {
            resultMutableLiveData.value = null
            return
        }
        // For example, a kept list of 10 items plus the loading row, followed by a page 2 with 10
        // items, becomes 20 items with no loading row.
        if (page != 1) {
            params!!.news!!.removeAt(params!!.news!!.size - 1)
            params!!.news!!.addAll(result.news!!)
        } else {
            params = result
        }
        resultMutableLiveData.value = params
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycle.removeObserver(this)
    }
}
