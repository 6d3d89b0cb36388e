/*
 * Wraps one named SharedPreferences file, opened in private mode (0), with typed getters and
 * setters. A single editor made at construction is reused, and every put commits it at once,
 * writing synchronously before it returns.
 */
package th.co.mirilix.formula.z_util

import android.content.Context
import android.content.SharedPreferences

class JPreference(internal var context: Context, PREF_NAME: String) {


    internal var sp : SharedPreferences
    internal var editor : SharedPreferences.Editor

    init {
        sp = context.getSharedPreferences(PREF_NAME, 0)
        editor = sp.edit()
    }
    /**
     * Removes every key in this preference file, including keys that were not set through this
     * object.
     */
    fun removePreference() {
        editor.clear().commit()
    }

    // Save
    fun putBoolean(keyword : String, value : Boolean?) {
        // A null value throws here instead of being stored.
        editor.putBoolean(keyword, value!!)
        commit()
    }
    fun putString(keyword : String, value : String) {
        editor.putString(keyword, value)
        commit()
    }
    fun putInt(keyword : String, value : Int) {
        editor.putInt(keyword, value)
        commit()
    }
    fun putFloat(keyword : String, value : Float) {
        editor.putFloat(keyword, value)
        commit()
    }
    fun putStringArray(keyword : String, value: Set<String>) {
        editor.putStringSet(keyword, value)
        commit()
    }

    // Commit
    fun commit() {
        editor.commit()
    }

    // Load
    fun getBoolean(keyword : String) : Boolean {
        // A key that was never set reads as false.
        return sp.getBoolean(keyword, false)
    }
    fun getString(keyword : String, defValue : String) : String? {
        return sp.getString(keyword, defValue)
    }
    fun getInt(keyword : String, defValue : Int) : Int {
        return sp.getInt(keyword, defValue)
    }
    fun getFloat(keyword : String, defValue : Float?) : Float? {
        // As with putBoolean, a null default throws here.
        return sp.getFloat(keyword, defValue!!)
    }
    fun getStringSet(keyword : String, defValue : Set<String>) : Set<String>? {
        return sp.getStringSet(keyword, defValue)
    }

}
