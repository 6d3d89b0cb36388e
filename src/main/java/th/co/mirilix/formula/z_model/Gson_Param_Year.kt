/*
 * Year list as plain strings, left null when the JSON has no year key.
 */
package th.co.mirilix.formula.z_model

import java.io.Serializable

data class Gson_Param_Year(var year: ArrayList<String>? = null): Serializable
