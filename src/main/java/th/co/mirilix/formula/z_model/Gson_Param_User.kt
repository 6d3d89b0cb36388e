/*
 * Gson shape for a user reply: the shared response object from Gson_Param_Forgot plus a data block
 * of profile fields. Every profile value, birthdate and gender included, is a nullable string kept
 * as the server sends it.
 */
package th.co.mirilix.formula.z_model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Gson_Param_User: Serializable {
    @SerializedName("response") var respond: Gson_Param_Forgot.DataRespond? = null
    @SerializedName("data") var data: DataUser? = null

    class DataUser: Serializable {
        @SerializedName("id") var id: String? = null
        @SerializedName("first_name") var first_name: String? = null
        @SerializedName("last_name") var last_name: String? = null
        @SerializedName("email") var email: String? = null
        @SerializedName("birthdate") var birthdate: String? = null
        @SerializedName("mobile") var mobile: String? = null
        @SerializedName("gender") var gender: String? = null
        @SerializedName("image_url") var image_url: String? = null
    }
}
