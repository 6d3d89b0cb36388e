/*
 * Gives view models verbose logging of request and response objects under one tag, each shown as
 * indented JSON, while a null object logs only "Failed".
 */
package th.co.mirilix.formula.z_util

import android.arch.lifecycle.ViewModel
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

open class BaseViewModel : ViewModel() {

    val TAG = "ApiHelper"

    fun logReq(data:Any?) {
        if (data != null) {

            val str:String = logData(data)

            Log.v(TAG, "${data.javaClass.simpleName} Request Success : ${str}" )

        } else {
            Log.v(TAG, "Failed")
        }
    }

    fun logRes(data:Any?) {

        if (data != null) {

            val str:String = logData(data)

            Log.v(TAG, "${data.javaClass.simpleName} Response Success : ${str}")

        } else {
            Log.v(TAG, "Failed")
        }
    }

    /**
     * Serializes with Gson, parses that text back into a tree and prints it indented. The data
     * must serialize to a JSON object, because a list or a plain value makes asJsonObject throw.
     */
    fun logData(data:Any?) : String {
        var str = Gson().toJson(data)
        var jp = JsonParser()
        var je = jp.parse(str)
        var prettyJsonString = GsonBuilder().setPrettyPrinting().create().toJson(je.asJsonObject)
        return prettyJsonString
    }

}
