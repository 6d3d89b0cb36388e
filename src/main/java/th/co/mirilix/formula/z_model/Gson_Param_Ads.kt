/*
 * Wraps a nullable list of ads parsed by Gson, where each DataAds keeps five string fields matched
 * by their SerializedName keys, and any field the JSON lacks stays null.
 */
package th.co.mirilix.formula.z_model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Gson_Param_Ads(
    var ads: ArrayList<DataAds>? = null
): Serializable {
    class DataAds{
        @SerializedName("image")    var image: String? = null
        @SerializedName("link")     var link: String? = null
        @SerializedName("name")     var name: String? = null
        @SerializedName("title")    var title: String? = null
        @SerializedName("type")     var type: String? = null
    }
}
