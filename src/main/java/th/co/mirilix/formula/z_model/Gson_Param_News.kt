/*
 * Gson shape for the news list: each item keeps id, title, image, date and link as strings, null
 * when the JSON omits them.
 */
package th.co.mirilix.formula.z_model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Gson_Param_News(var news: ArrayList<DataNews>? = null): Serializable {

    class DataNews: Serializable {
        @SerializedName("id") var id: String? = null
        @SerializedName("title") var title: String? = null
        @SerializedName("image") var image: String? = null
        @SerializedName("date") var date: String? = null
        @SerializedName("link") var link: String? = null
    }
}
