/*
 * Gson reads a response object that carries a string code and a string message.
 */
package th.co.mirilix.formula.z_model

import com.google.gson.annotations.SerializedName

class Gson_Param_Forgot {
    /**
     * The field is named respond, though its JSON key is response.
     */
    @SerializedName("response") var respond: DataRespond? = null

    class DataRespond{
        @SerializedName("code") var code: String? = null
        @SerializedName("message") var message: String? = null
    }
}
