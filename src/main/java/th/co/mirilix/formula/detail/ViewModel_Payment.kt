/*
 * Runs two independent Retrofit requests, each with its own LiveData. One loads the product list
 * and the other reports a completed payment. The payment report sends the stored guest id along
 * with the purchase JSON it is given. Both calls are asynchronous and publish either the response
 * body or null, so observers cannot tell a failed request from an empty one. The ViewModel
 * registers as a lifecycle observer but defines no lifecycle handlers.
 */
package th.co.mirilix.formula.detail

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.formula.R
import th.co.mirilix.formula.z_model.Gson_Param_Payment
import th.co.mirilix.formula.z_model.Gson_Param_Product
import th.co.mirilix.formula.z_service.APIService
import th.co.mirilix.formula.z_util.JPreference

class ViewModel_Payment(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver {

    /**
     * Receives the product list from loadProduct.
     */
    val resultMutableLiveProduct = MutableLiveData<Gson_Param_Product>()
    /**
     * Receives the server's reply to sendSuccessTransaction.
     */
    val resultMutableLiveResult = MutableLiveData<Gson_Param_Payment>()
    init {
        lifecycle.addObserver(this)
    }

    fun loadProduct(){
        val service = APIService().createService()
        // The product list needs no user or guest id.
        val call = service!!.getProductList()
        call.enqueue(object : Callback<Gson_Param_Product> {
            override fun onResponse(call: Call<Gson_Param_Product>, response: Response<Gson_Param_Product>) {
                // body() is null for non-2xx responses, so observers also get null then.
                resultMutableLiveProduct.value = response.body()
                Log.v("onResponse","OK")
            }

            override fun onFailure(call: Call<Gson_Param_Product>, t: Throwable) {
                resultMutableLiveProduct.value = null
                Log.v("onResponse","FAIL")
            }
        })
    }


    /**
     * originalJson is forwarded unmodified, with the fixed values "android", "formula" and
     * "payment_callback" sent ahead of the guest id.
     */
    fun sendSuccessTransaction(originalJson: String){
        //get guest id from SharedPreferences
        val userPreference = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
        val guestID = userPreference.getString(activity.resources.getString(R.string.KEYWORD_GUESTID), "")

        val service = APIService().createService()
        val call = service!!.sendSuccessTransaction("android","formula","payment_callback",guestID!!,originalJson)

        call.enqueue(object : Callback<Gson_Param_Payment> {
            override fun onResponse(call: Call<Gson_Param_Payment>, response: Response<Gson_Param_Payment>) {
                // As with the product call, an HTTP error yields a null body here.
                resultMutableLiveResult.value = response.body()
            }

            override fun onFailure(call: Call<Gson_Param_Payment>, t: Throwable) {
                // The failure cause is only logged, so observers just see null.
                resultMutableLiveResult.value = null
                Log.v("onResponse",t.toString())
            }
        })
    }
}
