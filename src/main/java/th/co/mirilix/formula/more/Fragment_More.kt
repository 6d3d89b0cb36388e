/*
 * Runs the more tab: sign-up, profile lookup, profile edit with a picked picture, password reset,
 * sign-out, the rules text and a link to the news list. Unlike the other tabs, it builds
 * ViewModel_User and ViewModel_More in onViewCreated on the view's lifecycle, so each new view
 * gets new view models whose observers end with that view. Each button reads the form through
 * field at tap time and passes it to a view model, and the answers land in txtProfile, txtMessage
 * or txtRules. The user id in preferences ties the calls together: a successful user answer writes
 * it, profile and edit read it, and sign-out clears it.
 */
package th.co.mirilix.formula.more

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norlerex.formula.search.Fragment_News

import th.co.mirilix.formula.R
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.z_model.Gson_Param_User
import th.co.mirilix.formula.z_util.CustomFontEditTextView
import th.co.mirilix.formula.z_util.CustomFontTextView
import th.co.mirilix.formula.z_util.JCache
import th.co.mirilix.formula.z_util.JPreference

class Fragment_More : Fragment() {

    lateinit var activity: Activity
    lateinit var viewUser: ViewModel_User
    lateinit var viewMore: ViewModel_More
    /**
     * Content URI from the last picture picked in onActivityResult; the next edit sends it, and it
     * is null until a picture is picked.
     */
    var pickedUri: Uri? = null
    /**
     * Request code that onActivityResult matches to tell the picture picker's result from any
     * other.
     */
    val REQUEST_PICTURE = 101

    companion object {
        fun newInstance(): Fragment_More {
            val fragment = Fragment_More()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Activity) {
            activity = context as Activity_Main
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pref = JPreference(activity, getString(R.string.CONFIG_USER))

        viewUser = ViewModel_User(viewLifecycleOwner.lifecycle, activity)
        // An answer counts as success only when its respond code contains "20" and it carries an
        // id. For example, code "200" with id "7" stores "7" as the user id, shows the profile and
        // clears the message. Anything else, including a null answer, shows the server's message
        // or a generic failure text.
        viewUser.getUserMutableLiveData().observe(viewLifecycleOwner, Observer {
            val id = it?.data?.id
            if (it?.respond?.code?.contains("20") == true && id != null) {
                pref.putString(getString(R.string.KEYWORD_USERID), id)
                showUser(it)
                showMessage("")
            } else {
                showMessage(it?.respond?.message ?: "ทำรายการไม่สำเร็จ")
            }
        })
        // The forgot-password answer is only reported as a message; nothing is stored.
        viewUser.getForgotMutableLiveData().observe(viewLifecycleOwner, Observer {
            showMessage(it?.respond?.message ?: "ทำรายการไม่สำเร็จ")
        })

        viewMore = ViewModel_More(viewLifecycleOwner.lifecycle, activity)
        viewMore.resultMutableLiveData.observe(viewLifecycleOwner, Observer {
            view.findViewById<CustomFontTextView>(R.id.txtRules)!!.text = it?.rules ?: "โหลดข้อมูลไม่สำเร็จ"
        })

        // A user cached on the device is shown at once, before any request; a cached entry without
        // data is skipped, so showUser never receives one.
        JCache(activity).loadUser()?.let { if (it.data != null) showUser(it) }

        view.findViewById<View>(R.id.btnSignIn)!!.setOnClickListener {
            // Sign-up sends the stored guest id as id, together with the form's fields as they
            // read at the moment of the tap.
            viewUser.genUser(
                id = pref.getString(getString(R.string.KEYWORD_GUESTID), "")!!,
                first_name = field(R.id.edtFirstName),
                last_name = field(R.id.edtLastName),
                email = field(R.id.edtEmail),
                birthdate = field(R.id.edtBirthdate),
                picture = "",
                password = field(R.id.edtPassword),
                type = "email",
                mobile = field(R.id.edtMobile),
                ac = "gen",
                token_gcm = "",
                os = "android"
            )
        }
        view.findViewById<View>(R.id.btnProfile)!!.setOnClickListener {
            viewUser.viewUser(pref.getString(getString(R.string.KEYWORD_USERID), "")!!)
        }
        view.findViewById<View>(R.id.btnPicture)!!.setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE)
        }
        view.findViewById<View>(R.id.btnEdit)!!.setOnClickListener {
            // Sends pickedUri as it stands, so null when no picture has been picked in this
            // fragment instance.
            viewUser.editUser(pref.getString(getString(R.string.KEYWORD_USERID), "")!!, pickedUri,
                field(R.id.edtFirstName), field(R.id.edtLastName), field(R.id.edtGender), field(R.id.edtMobile),
                "", "", "", "", "", "", "edit", "android")
        }
        view.findViewById<View>(R.id.btnForgot)!!.setOnClickListener {
            viewUser.forgotPassword(field(R.id.edtEmail), "forgot")
        }
        // Clears both the cached user and the stored user id, so later profile and edit taps send
        // an empty id.
        view.findViewById<View>(R.id.btnSignOut)!!.setOnClickListener {
            JCache(activity).clearUser()
            pref.putString(getString(R.string.KEYWORD_USERID), "")
            view.findViewById<CustomFontTextView>(R.id.txtProfile)!!.text = ""
        }
        view.findViewById<View>(R.id.btnRules)!!.setOnClickListener {
            viewMore.loadAPI()
        }
        view.findViewById<View>(R.id.btnNews)!!.setOnClickListener {
            (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.FMContainer, Fragment_News.newInstance())
                .addToBackStack(null)
                .commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {
            pickedUri = data?.data
        }
    }

    /**
     * Reads an edit field of the current view; usable only while the view exists, as it does from
     * the click listeners.
     */
    fun field(id: Int): String {
        return view!!.findViewById<CustomFontEditTextView>(id)!!.text.toString()
    }

    fun showMessage(text: String) {
        view?.findViewById<CustomFontTextView>(R.id.txtMessage)?.text = text
    }

    /**
     * The lines are name, email, mobile and birthdate; a missing field gives an empty part rather
     * than the text null.
     */
    fun showUser(user: Gson_Param_User) {
        val d = user.data!!
        view?.findViewById<CustomFontTextView>(R.id.txtProfile)?.text =
            "${d.first_name ?: ""} ${d.last_name ?: ""}\n${d.email ?: ""}\n${d.mobile ?: ""}\n${d.birthdate ?: ""}"
    }
}
