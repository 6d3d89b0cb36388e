/*
 * Reads only the JSON "response" object into Gson_Param_Forgot.DataRespond.
 */
package th.co.mirilix.formula.z_model

import com.google.gson.annotations.SerializedName

class Gson_Param_Payment {
    @SerializedName("response") var respond: Gson_Param_Forgot.DataRespond? = null
}
