/*
 * Wraps a nullable list of DataExplore entries, which Gson reads from the key explore.
 */
package th.co.mirilix.formula.z_model

import java.io.Serializable

data class Gson_Param_Explore(var explore: ArrayList<DataExplore>?): Serializable
