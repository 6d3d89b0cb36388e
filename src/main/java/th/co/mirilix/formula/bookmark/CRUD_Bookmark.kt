/*
 * Keeps an in-memory snapshot of the stored bookmark list and answers bookmark checks against it.
 * Adding or removing reads the list from storage again, changes it, saves it, and then reloads the
 * snapshot, so the snapshot follows each write.
 */
package th.co.mirilix.formula.bookmark

import android.content.Context

import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_util.JCache

class CRUD_Bookmark {

    var jCache: JCache
    /**
     * Null when storage holds no list. It is refreshed only by updateBookmarkList, which each
     * successful add or remove calls.
     */
    var bookmarkList: Gson_Param_List? = null
    var context: Context

    constructor(context: Context) {
        this.context = context
        this.jCache = JCache(context)
        this.bookmarkList = jCache.loadBookmark()
    }

    fun updateBookmarkList() {
        this.bookmarkList = jCache.loadBookmark()
    }

    /**
     * Returns isChecked of the first entry whose id matches, or false when there is no snapshot or
     * no match.
     */
    fun isBookmark(params: Gson_Param_List.DataFormula): Boolean? {
        if(bookmarkList == null) {
            return false
        }

        var bookmark: Boolean = false
        var obj = bookmarkList!!.formula?.filter { o -> o.id == params.id } as ArrayList<Gson_Param_List.DataFormula>
        if(obj.size > 0) {
            bookmark = obj[0].isChecked
        }
        return bookmark
    }

    fun addBookmark(params: Gson_Param_List.DataFormula) {
        params.isChecked = true

        // Reads the store again instead of using bookmarkList, so the save builds on what is
        // actually persisted.
        val currentBookmarkList = jCache.loadBookmark() ?: newObject()

        // Appends without checking ids, so adding twice stores two entries; isBookmark reads only
        // the first.
        currentBookmarkList!!.formula!!.add(params)
        jCache.saveBookmark(currentBookmarkList)
        updateBookmarkList()
    }

    /**
     * Gives the first add an empty list to append to when storage holds none.
     */
    fun newObject(): Gson_Param_List {
        val obj = Gson_Param_List()
        obj.formula = ArrayList()
        return obj
    }

    /**
     * Drops every entry with a matching id. If storage holds no list, nothing is saved and the
     * snapshot is left as it was.
     */
    fun removeBookmark(params: Gson_Param_List.DataFormula) {
        params.isChecked = false
        val currentBookmarkList = jCache.loadBookmark()
        if(currentBookmarkList != null) {
            val formula = currentBookmarkList.formula
            if(formula != null) {
                currentBookmarkList.formula = formula.filter { o -> o.id != params.id } as ArrayList<Gson_Param_List.DataFormula>
            }
            jCache.saveBookmark(currentBookmarkList)
            updateBookmarkList()
        }

    }
}
