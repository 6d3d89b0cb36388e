/*
 * Gathers static helpers that activities call: confirmation and info dialogs with a custom font, a
 * share chooser, a VIP flag kept in JPreference, a subscribe prompt that opens Activity_Package,
 * keyboard hiding, writing and deleting text files in the app's private files directory, and
 * Firebase Analytics event logging. Each helper is a standalone function that takes the Activity
 * or Context it needs. They share no state apart from the preference store and the files
 * directory. The dialog helpers restyle their buttons only after the dialog is shown.
 */
package th.co.mirilix.formula.z_util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.TypedValue
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import th.co.mirilix.formula.R
import th.co.mirilix.formula.payment.Activity_Package
import java.io.File
import java.io.FileWriter
import java.io.IOException

/**
 * Every helper lives in the companion object, so callers use Util.name(...) and never create a
 * Util instance.
 */
class Util: AppCompatActivity() {
    companion object {
        fun exit(c: Activity) {
            val view = c.layoutInflater.inflate(R.layout.z_alert_condition, null)
            view.findViewById<CustomFontTextView>(R.id.txtDetail).text = "ต้องการออกจากแอพพลิเคชั่น"

            val builder = AlertDialog.Builder(c)
            // The dialog cannot be cancelled, so back presses and outside taps are ignored. The
            // user must tap the positive button, which finishes c, or the negative button, which
            // only closes the dialog.
            builder.setView(view).setCancelable(false)
                    .setPositiveButton("ใช่") { _, _ ->
                        c.finish()
                    }
                    .setNegativeButton("ไม่") { dialogInterface, _ ->
                        dialogInterface.cancel()
                    }

            val dialog = builder.create()
            // The buttons are fetched inside the show listener because AlertDialog creates them
            // only when the dialog is shown, so styling them earlier would find no button.
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply {
                    // The psl.ttf asset is loaded again on every show. The size uses
                    // COMPLEX_UNIT_PX because getDimension already returns the hTH dimension
                    // converted to pixels.
                    typeface = Typeface.createFromAsset(c.assets, "psl.ttf")
                    setTextColor(ContextCompat.getColor(c, R.color.text))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, c.resources.getDimension(R.dimen.hTH))
                }
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).apply {
                    typeface = Typeface.createFromAsset(c.assets, "psl.ttf")
                    setTextColor(ContextCompat.getColor(c, R.color.text))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, c.resources.getDimension(R.dimen.hTH))
                }
            }

            dialog.show()
        }

        fun shareLink(activity: Activity, subject: String, link: String) {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            share.putExtra(Intent.EXTRA_SUBJECT, subject)
            share.putExtra(Intent.EXTRA_TEXT, link)

            activity.startActivity(Intent.createChooser(share, "Share via"))
        }

        /**
         * Stores the flag under the KEYWORD_PACKAGE key in the CONFIG_USER preference file. getVip
         * reads the same pair, so both functions must keep using the same resource strings.
         */
        fun setVip(activity: Activity, vip: Boolean) {
            val jPreference = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
            jPreference.putBoolean(activity.resources.getString(R.string.KEYWORD_PACKAGE), vip)
        }

        fun getVip(activity: Activity): Boolean {
            val jPreference = JPreference(activity, activity.resources.getString(R.string.CONFIG_USER))
            return jPreference.getBoolean(activity.resources.getString(R.string.KEYWORD_PACKAGE))
        }

        fun alertSubscribe(activity: Activity, text: String) {
            val dialog = activity.layoutInflater.inflate(R.layout.z_alert_trial, null)
            val txtTrial = dialog.findViewById<CustomFontTextView>(R.id.txtTrial)
            val btnTrial = dialog.findViewById<CustomFontButtonBold>(R.id.btnTrial)

            txtTrial.text = text
            val builder = AlertDialog.Builder(activity)
            builder.setView(dialog)
            // The dialog is created before the click listener is set because the listener needs
            // dialogTrial in order to dismiss it.
            val dialogTrial = builder.create()

            // Opens the package screen and then dismisses the prompt, so the prompt is gone when
            // the user returns.
            btnTrial.setOnClickListener {
                activity.startActivity(Intent(activity, Activity_Package::class.java))
                dialogTrial.dismiss()
            }

            dialogTrial.show()
        }

        fun hideSoftKeyboard(activity: Activity) {
            // The keyboard is hidden only when some view has focus, because
            // hideSoftInputFromWindow needs that view's window token.
            if (null != activity.currentFocus) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity.currentFocus.windowToken, 0)
            }
        }


        /**
         * Replaces the whole file, since append is false. For example, NAME "a.txt" writes to
         * "<filesDir>/a.txt". An IOException is logged and printed but not rethrown, so the caller
         * never learns that the write failed.
         */
        fun writeFile(NAME: String, message: String, context: Context) {
            val path = context.filesDir.toString() + "/"

            Log.v("write()", "True")
            try {
                FileWriter(path + NAME, false).apply {
                    write(message)
                    flush()
                    close()
                }
            }
            catch (e: IOException) {
                Log.v("write()", "False")
                e.printStackTrace()
            }
        }

        fun deleteFile(NAME: String, context: Context) {
            val path = context.filesDir.toString() + "/"

            Log.v("deleteFile()", "True")
            // The result of delete is ignored. If the file does not exist, the call returns false
            // and nothing else happens.
            File(path + NAME).delete()
        }

        fun alert(text: String, c: Activity) {
            val view = c.layoutInflater.inflate(R.layout.z_alert_condition, null)
            view.findViewById<TextView>(R.id.txtDetail).text = text

            val builder = AlertDialog.Builder(c)
            // The click handler is empty, so tapping CLOSE only dismisses the dialog through
            // AlertDialog's default behaviour.
            builder.setView(view).setCancelable(false)
                    .setPositiveButton(c.resources.getString(R.string.CLOSE)) { _, _ -> }

            val dialog = builder.create()
            dialog.setOnShowListener {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).apply {
                    typeface = Typeface.createFromAsset(c.assets, "psl.ttf")
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, c.resources.getDimension(R.dimen.hTH))
                }
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).apply {
                    typeface = Typeface.createFromAsset(c.assets, "psl.ttf")
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, c.resources.getDimension(R.dimen.hTH))
                }
            }

            dialog.show()
        }


        // Firebase Analytics
        fun firebaseAnalyticItem(itemID: String, itemName: String, itemCategory: String, activity: Activity) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val bundle = Bundle()

            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "" + itemID)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "" + itemName)
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "" + itemCategory)

            // Logs the standard VIEW_ITEM event with the item's id, name and category.
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
        }

        fun firebaseAnalyticSearch(keyword: String, year: String, brand: String, activity: Activity) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            val bundle = Bundle()

            // Custom KEYWORD, YEAR and BRAND parameters are attached to the standard SEARCH event,
            // so reports must read these keys rather than the built-in search term.
            bundle.putString("KEYWORD", "" + keyword)
            bundle.putString("YEAR", "" + year)
            bundle.putString("BRAND", "" + brand)

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle)
        }
    }
}
