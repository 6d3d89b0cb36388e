/*
 * Models one parsed list reply in three parts: search totals, a list of formula entries and a
 * cover that describes a magazine issue. Gson fills the annotated fields by their keys and leaves
 * absent ones null, so callers must null-check every field. The outer class and all three nested
 * classes implement Serializable, so a whole parsed reply can go through Java serialization.
 */
package th.co.mirilix.formula.z_model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Gson_Param_List(
    var search: DataSearch? = null,
    var formula: ArrayList<DataFormula>? = null,
    var cover: DataCover? = null
): Serializable {

    class DataSearch: Serializable {
        /**
         * Counts arrive as strings, so callers parse them before doing arithmetic, and a
         * non-numeric value fails at that step rather than during Gson parsing.
         */
        @SerializedName("num_count") var num_count: String? = null
        @SerializedName("pageall") var pageall: String? = null
    }
    class DataFormula: Serializable {
        /**
         * The JSON key is uppercase ID, while the field is lowercase id.
         */
        @SerializedName("ID") var id: String? = null
        @SerializedName("cover") var cover: String? = null
        /**
         * The gallery is a JSON array of strings, and Gson leaves it null, not empty, when the key
         * is missing.
         */
        @SerializedName("gallery") var gallery: Array<String>? = null
        @SerializedName("magazine_cover") var magazine_cover: String? = null
        @SerializedName("magazine_cover_large") var magazine_cover_large: String? = null
        @SerializedName("caption") var caption: String? = null
        @SerializedName("writer") var writer: String? = null
        @SerializedName("title") var title: String? = null
        @SerializedName("column") var column: String? = null
        @SerializedName("magazine_issue") var magazine_issue: String? = null
        @SerializedName("magazine_month") var magazine_month: String? = null
        @SerializedName("magazine_page") var magazine_page: String? = null
        @SerializedName("magazine_year") var magazine_year: String? = null
        @SerializedName("link") var link: String? = null
        @SerializedName("link_ookbee") var link_ookbee: String? = null
        @SerializedName("link_naiin") var link_naiin: String? = null
        @SerializedName("link_magzter") var link_magzter: String? = null
        @SerializedName("link_seed") var link_seed: String? = null
        @SerializedName("status") var status: String? = null
        /**
         * This field has no annotation, so Gson would read a key named isChecked if one exists.
         * Otherwise it stays false, because Gson builds this class through its no-arg constructor,
         * which runs the initializer.
         */
        var isChecked: Boolean = false
    }
    /**
     * Repeats the magazine fields of DataFormula for the cover and adds is_free, magazine_pdf and
     * magazine_title, all kept as strings.
     */
    class DataCover: Serializable {
        @SerializedName("magazine_cover") var magazine_cover: String? = null
        @SerializedName("magazine_cover_large") var magazine_cover_large: String? = null
        @SerializedName("magazine_issue") var magazine_issue: String? = null
        @SerializedName("magazine_month") var magazine_month: String? = null
        @SerializedName("magazine_year") var magazine_year: String? = null
        @SerializedName("link_ookbee") var link_ookbee: String? = null
        @SerializedName("link_magzter") var link_magzter: String? = null
        @SerializedName("link_naiin") var link_naiin: String? = null
        @SerializedName("link_seed") var link_seed: String? = null
        /**
         * is_free is a string rather than a Boolean, so callers compare its text.
         */
        @SerializedName("is_free") var is_free: String? = null
        @SerializedName("magazine_pdf") var magazine_pdf: String? = null
        @SerializedName("magazine_title") var magazine_title: String? = null
    }

}
