/*
 * Gson maps an explore entry's id and name here; either stays null when absent.
 */
package th.co.mirilix.formula.z_model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DataExplore: Serializable {
    @SerializedName("id" ) var id: String? = null
    @SerializedName("name") var name: String? = null
}
