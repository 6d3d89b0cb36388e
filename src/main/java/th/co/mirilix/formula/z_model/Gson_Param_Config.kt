/*
 * Holds one nullable checkout string, which Gson matches by its field name.
 */
package th.co.mirilix.formula.z_model

import java.io.Serializable

data class Gson_Param_Config (
    var checkout: String? = null
): Serializable
