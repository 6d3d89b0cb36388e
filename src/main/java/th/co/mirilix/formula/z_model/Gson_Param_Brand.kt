/*
 * Gson fills a nullable brand list, and each DataBrand maps its JSON keys onto fields with
 * different names.
 */
package th.co.mirilix.formula.z_model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Gson_Param_Brand(var brand: ArrayList<DataBrand>?) : Serializable {

    class DataBrand {
        @SerializedName("id")      var id: String? = null
        /**
         * The JSON key is pic, not image, and the next field reads the key name.
         */
        @SerializedName("pic")   var image: String? = null
        @SerializedName("name")    var text: String? = null
    }

}
