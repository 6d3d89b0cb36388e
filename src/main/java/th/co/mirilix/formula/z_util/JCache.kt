/*
 * Keeps the signed-in user and the bookmark list as Gson JSON between launches. Saves pass the
 * text to Util.writeFile under the names "USER" and "Bookmark". Loads read files with those names
 * directly from the app's files directory, so both sides must agree on name and location.
 * isUserInfo builds on loadUser to tell whether the stored profile is complete.
 */
package th.co.mirilix.formula.z_util

import android.content.Context

import com.google.gson.Gson

import java.io.FileReader

import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_model.Gson_Param_User

class JCache(var context: Context ) {

    fun loadUser () : Gson_Param_User? {
        var path : String = context.filesDir.toString() + "/"
        // Any failure, such as no saved user yet or text that Gson cannot read, returns null
        // instead of throwing.
        try {
            return FileReader(path + "USER").use { Gson().fromJson(it, Gson_Param_User::class.java) }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Returns true only when a stored user has data whose first name, last name, mobile, email and
     * birthdate are all present and non-empty. A missing birthdate becomes "0000-00-00" and counts
     * as absent, and the same happens when that value is stored outright.
     */
    fun isUserInfo() : Boolean {
        var gson : Gson_Param_User = loadUser() ?: return false

        val data = gson.data
        if (data != null) {
            val fn = if (data.first_name == null) { "" } else {data.first_name}
            val ln = if (data.last_name == null) { "" } else {data.last_name}
            val mobile = if (data.mobile == null) { "" } else {data.mobile}
            val email = if (data.email == null) { "" } else {data.email}
            val birthday = if (data.birthdate == null) { "0000-00-00" } else {data.birthdate}

            if (email != "" && birthday != "0000-00-00" &&
                fn != "" && ln != "" && mobile != "" &&
                email != null && birthday != null &&
                fn != null && ln != null && mobile != null)
            {
                return true
            } else {
                return false
            }

        } else {
            return false
        }

    }

    fun saveUser (user : Gson_Param_User) {

        var jsonString : String = Gson().toJson(user)
        Util.writeFile("USER", jsonString, context)

        println("jsonString: " + jsonString)
    }

    fun clearUser() {
        Util.deleteFile("USER", context)
    }

    fun saveBookmark (data : Gson_Param_List?) {

        // A null list is written as the text null, which loads back as null.
        var jsonString : String = Gson().toJson(data)
        Util.writeFile("Bookmark", jsonString, context)

        println("jsonString: " + jsonString)
        // Reads back the file just written; a null list, or one without formula, prints null.
        println("jsonString: " + loadBookmark()?.formula?.size)
    }

    fun loadBookmark () : Gson_Param_List? {

        println("context: " + context)

        var path : String = context.filesDir.toString() + "/"
        try {
            return FileReader(path + "Bookmark").use { Gson().fromJson(it, Gson_Param_List::class.java) }
        } catch (e: Exception) {
            return null;
        }
    }

}
