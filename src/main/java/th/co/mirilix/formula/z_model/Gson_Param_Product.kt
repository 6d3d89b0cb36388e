/*
 * Each DataProduct keeps sku, title and price as nullable strings, so price arrives unparsed.
 */
package th.co.mirilix.formula.z_model

import com.google.gson.annotations.SerializedName

data class Gson_Param_Product(var product: ArrayList<DataProduct>? = null) {

    class DataProduct {
        @SerializedName("sku") var sku: String? = null
        @SerializedName("title") var title: String? = null
        @SerializedName("price") var price: String? = null
    }
}
