/*
 * Gson shape for the magazine list: formula holds groups, each a heading text with its list of
 * issues. Each issue carries cover, title, issue, year and month strings. Every field defaults to
 * null, so a missing JSON key leaves null instead of failing.
 */
package th.co.mirilix.formula.z_model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Gson_Param_Magazine(
    var formula: ArrayList<DataYear>? = null
): Serializable {

    class DataYear: Serializable {
        @SerializedName("title_text") var title_text: String? = null
        @SerializedName("data") var data: ArrayList<DataContact>? = null
    }

    class DataContact: Serializable {
        @SerializedName("magazine_cover") var magazine_cover: String? = null
        @SerializedName("magazine_month_th") var magazine_month_th: String? = null
        @SerializedName("magazine_issue") var magazine_issue: String? = null
        @SerializedName("magazine_title") var magazine_title: String? = null
        @SerializedName("magazine_year") var magazine_year: String? = null
        @SerializedName("magazine_month") var magazine_month: String? = null
    }
}
