/*
 * Runs the user-account calls (view, forgot password, create and edit) asynchronously through the
 * API service and publishes each result through one of two LiveData fields that the UI reads
 * through the getters. Create and edit responses go through saveDataAndPushToSubscribe, which also
 * stores a successful user in JCache before publishing. View responses are published without
 * caching. editUser sends a multipart request and adds a picture part only when a uri is given.
 * The instance adds itself as a lifecycle observer when it is built and removes itself on
 * ON_DESTROY; the other lifecycle callbacks only log.
 */
package th.co.mirilix.formula.more

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel
import android.net.Uri
import android.util.Log

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import th.co.mirilix.formula.z_model.Gson_Param_Forgot
import th.co.mirilix.formula.z_model.Gson_Param_User
import th.co.mirilix.formula.z_service.APIService
import th.co.mirilix.formula.z_util.JCache

class ViewModel_User (
    val lifecycle: Lifecycle,
    val activity: Activity
) : ViewModel(), LifecycleObserver {

    /**
     * Sends the id with the fixed arguments "view", "android" and "formula". The body, or null on
     * failure, goes straight to userMutableLiveData with no caching.
     */
    fun viewUser(id:String = "")  {
        // Builds a fresh APIService here, whereas the other calls reuse the service field.
        val api = APIService().createService()!!
        api.viewUser(id , "view" , "android" , "formula")
            .enqueue(
                object : Callback<Gson_Param_User> {
                    override fun onFailure(call: Call<Gson_Param_User>, t: Throwable) {
                        userMutableLiveData.value = null
                    }
                    override fun onResponse(
                        call: Call<Gson_Param_User>,
                        response: Response<Gson_Param_User>
                    ) {
                        userMutableLiveData.value = response.body()
                    }
                }
            )
    }

    /**
     * Publishes the reply through forgotMutableLiveData. Observers get null both on a network
     * failure (which is also logged) and on a non-2xx response whose body is null.
     */
    fun forgotPassword(email:String, ac:String) {
        val api = service.createService()!!
        api.forgotPassword(email, ac)
            .enqueue(
                object : Callback<Gson_Param_Forgot> {
                    override fun onFailure(call: Call<Gson_Param_Forgot>, t: Throwable) {
                        Log.v("Error",t.toString())
                        forgotMutableLiveData.value  = null
                    }

                    override fun onResponse(
                        call: Call<Gson_Param_Forgot>,
                        response: Response<Gson_Param_Forgot>
                    ) {
                       forgotMutableLiveData.value = response.body()
                    }
                }
            )

    }

    /**
     * Passes the twelve arguments in this order, then "formula". The reply goes through
     * saveDataAndPushToSubscribe, so a successful creation is also cached.
     */
    fun genUser(
        id:String,
        first_name:String,
        last_name:String,
        email:String,
        birthdate:String,
        picture:String,
        password:String,
        type:String,
        mobile:String,
        ac:String,
        token_gcm:String,
        os:String
    ) {
        val api = service.createService()!!

        api.genUser(
            id ,
            first_name ,
            last_name ,
            email ,
            birthdate ,
            picture ,
            password ,
            type ,
            mobile ,
            ac ,
            token_gcm ,
            os ,
            "formula"
        ).enqueue(
            object : Callback<Gson_Param_User> {
                override fun onResponse(
                    call: Call<Gson_Param_User>,
                    response: Response<Gson_Param_User>
                ) {
                    saveDataAndPushToSubscribe(response.body())
                }

                override fun onFailure(call: Call<Gson_Param_User>, t: Throwable) {
                    userMutableLiveData.value = null
                }
            }
        )
    }

    /**
     * Pass a null uri to leave the picture unchanged.
     */
    fun editUser (
        mId: String,
        uri: Uri?,
        mFirst_name: String,
        mLast_name: String,
        mGender: String,
        mMobile: String,
        mAddress: String,
        mSubDistrict: String,
        mDistrict: String,
        mProvince: String,
        mPostalCode: String,
        mCountry: String,
        mAc: String,
        mOs: String
        ) {

        // Each text field is sent as a plain-text multipart part
        val id = getRB(mId)
        val first_name = getRB(mFirst_name)
        val last_name = getRB(mLast_name)
        val os = getRB(mOs)
        val ac = getRB(mAc)
        val gender = getRB(mGender)
        val mobile = getRB(mMobile)
        val address = getRB(mAddress)
        val subDistrict = getRB(mSubDistrict)
        val district = getRB(mDistrict)
        val province = getRB(mProvince)
        val postalCode = getRB(mPostalCode)
        val country = getRB(mCountry)

        // A non-null uri selects the editUser overload that takes a picture part. Otherwise the
        // same text parts are sent without one.
        if (uri != null){
            // Resolves the content uri to a file path through the companion helper. The request
            // body reads that file when the request is written.
            val file = File(getRealPathFromURIPath(uri,activity))
            val fileReqBody = RequestBody.create(MediaType.parse("image/*"), file)
            // The picture goes in the form field "pic", with the file's own name as the filename.
            val part = MultipartBody.Part.createFormData("pic", file.name, fileReqBody)

            val api = service.createService()!!
            val c = api.editUser( id = id,
                pic = part ,
                first_name = first_name ,
                last_name =  last_name,
                gender =  gender ,
                mobile =  mobile ,
                address =  address ,
                subDistrict =  subDistrict ,
                district =  district ,
                province =  province ,
                postalCode =  postalCode ,
                country =  country ,
                ac =  ac ,
                os =  os
            )

            c.enqueue(
                object : Callback<Gson_Param_User>{
                    override fun onResponse(
                        call: Call<Gson_Param_User>,
                        response: Response<Gson_Param_User>
                    ) {
                        saveDataAndPushToSubscribe(response.body())
                    }

                    override fun onFailure(call: Call<Gson_Param_User>, t: Throwable) {
                        userMutableLiveData.value = null
                    }
                }
            )

        } else {

            val api = service.createService()!!
            // Positional arguments must follow the order of the overload without a picture, since
            // nothing here names them.
            val c = api.editUser(id,
                first_name ,
                last_name ,
                gender ,
                mobile ,
                address ,
                subDistrict ,
                district ,
                province ,
                postalCode ,
                country ,
                ac ,
                os
            )

            c.enqueue(
                object :Callback<Gson_Param_User>{
                    override fun onResponse(
                        call: Call<Gson_Param_User>,
                        response:Response<Gson_Param_User>
                    ) {
                        saveDataAndPushToSubscribe(response.body())
                    }

                    override fun onFailure(call: Call<Gson_Param_User>, t: Throwable) {
                        userMutableLiveData.value = null
                    }
                }
            )
        }
    }

    /**
     * Wraps a string as a text/plain request body so that it can be sent as a multipart field.
     */
    fun getRB (value:String) : RequestBody{
        return RequestBody.create(MediaType.parse("text/plain"), value)
    }

    /**
     * Shared by viewUser, genUser and editUser, so an observer cannot tell which call produced a
     * value.
     */
    private val userMutableLiveData : MutableLiveData<Gson_Param_User>
            =
        MutableLiveData()

    private val forgotMutableLiveData : MutableLiveData<Gson_Param_Forgot> =
        MutableLiveData()

    val service : APIService = APIService()

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Exposes the mutable instance itself, so callers can also set values on it.
     */
    fun getUserMutableLiveData() = userMutableLiveData

    fun getForgotMutableLiveData() = forgotMutableLiveData

    /**
     * Publishes the user in every case, even null, but caches it only when a response code exists
     * and passes the check below.
     */
    fun saveDataAndPushToSubscribe(user: Gson_Param_User?){
        // The safe-call chain skips saving when the user, respond or code is null.
        user?.respond?.code?.let {
            // Example: code "200" contains "20", so the user is saved when data has an id. Code
            // "404" does not contain it, so only publishing happens.
            if(it.contains("20") && user.data!!.id != null)
            jCache.saveUser(user)
        }
        userMutableLiveData.value = user
    }

    /**
     * Initialised after the init block, but it is used only from network callbacks, which run
     * after construction.
     */
    val jCache = JCache(activity)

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
        Log.v("onDestroy" , "onDestroy called")
        // Stops the lifecycle from keeping a reference to this object once the owner is destroyed.
        lifecycle.removeObserver(this)
    }

    override fun onCleared() {
        super.onCleared()
        Log.v("onCleared","on cleared called")
    }

    companion object {
        /**
         * Reads the "_data" column of the first row the resolver returns, and closes the cursor.
         * When the query yields no cursor, no row or no such value, the URI's own path is used
         * instead.
         */
        fun getRealPathFromURIPath(contentURI: Uri, activity: Activity): String {
            val cursor = activity.contentResolver.query(contentURI, null, null, null, null)
            return if (cursor == null) {
                contentURI.path!!
            } else cursor.use {
                val idx = cursor.getColumnIndex("_data")
                // For example, a provider without a "_data" column gives idx -1, so the uri path
                // is returned.
                if (cursor.moveToFirst() && idx >= 0) cursor.getString(idx) ?: contentURI.path!! else contentURI.path!!
            }
        }
    }
}
