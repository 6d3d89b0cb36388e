/*
 * Wraps one nullable rules string and is Serializable, so it fits in a Bundle.
 */
package th.co.mirilix.formula.z_model

import java.io.Serializable

data class Gson_Param_Rules(var rules: String? = null): Serializable
