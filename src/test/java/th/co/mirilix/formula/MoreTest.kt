/*
 * Drives the More tab through the account flow, the rules text and the news list, checking what is
 * shown on screen, what is stored locally and what the backend records. Each test calls openMore,
 * which builds the main activity, selects bottom navigation item 4 and waits for Fragment_More.
 * The account helpers read three stores: the cached user through JCache, the stored user id in
 * preferences through JPreference, and the backend's member records. NoPathProvider answers a
 * picker URI with no file path, so the picture-send failure can be checked.
 */
package th.co.mirilix.formula

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.norlerex.formula.search.Fragment_News
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.more.Fragment_More
import th.co.mirilix.formula.webview.Activity_Webview
import th.co.mirilix.formula.z_util.JCache
import th.co.mirilix.formula.z_util.JPreference
import java.io.File

/** A picture provider that answers with a row but no "_data" column. */
class NoPathProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query returns one row whose only column is _display_name, so a lookup of _data finds
     * no column.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf("_display_name")).apply { addRow(arrayOf("7.jpg")) }
    /**
     * Apart from query, the provider answers nothing: no type, no inserted URI and zero changed
     * rows.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MoreTest {
    /**
     * Set by openMore, so each test must call openMore before any other helper.
     */
    private lateinit var act: Activity_Main

    private fun openMore() {
        Backend.server
        act = Robolectric.buildActivity(Activity_Main::class.java).setup().get()
        act.findViewById<AHBottomNavigation>(R.id.bottomNavigationMain).currentItem = 4
        waitUntil { act.supportFragmentManager.findFragmentById(R.id.FMContainer) is Fragment_More }
    }

    private fun fill(vararg f: Pair<Int, String>) = f.forEach { act.findViewById<EditText>(it.first).setText(it.second) }
    private fun tap(id: Int) = act.findViewById<View>(id).performClick()
    private fun text(id: Int) = act.findViewById<TextView>(id).text.toString()
    private fun cached() = JCache(act).loadUser()?.data
    /**
     * An empty string means no id is stored, because that is the default when the key is absent.
     */
    private fun storedId() = JPreference(act, act.getString(R.string.CONFIG_USER)).getString(act.getString(R.string.KEYWORD_USERID), "")
    /**
     * first throws if the backend has no member with that id.
     */
    private fun member(id: String) = Backend.server.members.first { it["id"] == id }

    private fun signUp(email: String, birthdate: String, mobile: String) {
        // All six fields are filled and btnSignIn is tapped; the sign-up counts as done once the
        // cached user carries the new email.
        fill(R.id.edtEmail to email, R.id.edtPassword to "pw", R.id.edtFirstName to "Anan", R.id.edtLastName to "Dee",
            R.id.edtBirthdate to birthdate, R.id.edtMobile to mobile)
        tap(R.id.btnSignIn)
        waitUntil { cached()?.email == email }
    }

    @Test
    fun accountSignUpProfileEditForgotSignOut() {
        openMore()
        signUp("anan.more@mail.example", "1990-01-01", "0899999999")
        val id = cached()!!.id!!
        // After sign-up the id in preferences matches the id of the cached user.
        assertEquals(id, storedId())
        assertTrue(JCache(act).isUserInfo())
        // The profile text begins with a name line followed by the email.
        assertTrue(text(R.id.txtProfile).startsWith("Anan Dee\nanan.more@mail.example"))

        fill(R.id.edtEmail to "anan.more@mail.example")
        tap(R.id.btnForgot)
        waitUntil { text(R.id.txtMessage) == "We have sent a password reset link to anan.more@mail.example" }
        fill(R.id.edtEmail to "nobody@mail.example")
        tap(R.id.btnForgot)
        waitUntil { text(R.id.txtMessage) == "No member with the email nobody@mail.example" }

        tap(R.id.btnProfile)   // viewUser with the stored id: shows the record, clears the message
        waitUntil { text(R.id.txtMessage).isEmpty() }
        assertTrue(text(R.id.txtProfile).startsWith("Anan Dee\nanan.more@mail.example\n0899999999"))

        fill(R.id.edtFirstName to "Nok")
        tap(R.id.btnEdit)      // no picture: text-only form
        waitUntil { cached()?.first_name == "Nok" }
        assertEquals("Nok", member(id)["first_name"])
        // A text-only edit leaves the member's image_url as an empty string on the backend.
        assertEquals("", member(id)["image_url"])

        tap(R.id.btnPicture)
        val pick = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        // A three-byte file in the cache dir is handed back as a file URI, as if the picker had
        // chosen it.
        val file = File(act.cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // receiveResult delivers the result for the picker intent, so the picture is set before
        // btnEdit sends the form.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        tap(R.id.btnEdit)      // picture form: server records the image
        waitUntil { cached()?.image_url?.isNotEmpty() == true }
        // The backend stores the uploaded image under /member/ with the member id and .jpg.
        assertTrue(member(id)["image_url"]!!.endsWith("/member/$id.jpg"))

        // a picker whose provider has no file path: the URI's path, which holds no file, fails the send
        Robolectric.buildContentProvider(NoPathProvider::class.java).create("pictures")
        tap(R.id.btnPicture)
        shadowOf(act).receiveResult(shadowOf(act).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.parse("content://pictures/7")))
        tap(R.id.btnEdit)
        waitUntil { text(R.id.txtMessage) == "ทำรายการไม่สำเร็จ" }

        // Sign-out clears the cached user and the stored id and empties the profile text, as the
        // next three asserts show.
        tap(R.id.btnSignOut)
        assertNull(JCache(act).loadUser())
        assertEquals("", storedId())
        assertEquals("", text(R.id.txtProfile))
    }

    @Test
    fun userCachedOnlyOnSuccessAndUserInfoNeedsEveryFieldAndRealBirthdate() {
        openMore()
        fill(R.id.edtEmail to "somchai@mail.example", R.id.edtPassword to "wrong")
        tap(R.id.btnSignIn)
        waitUntil { text(R.id.txtMessage) == "Wrong email or password" }
        assertNull(JCache(act).loadUser())
        assertEquals("", storedId())
        assertFalse(JCache(act).isUserInfo())

        fill(R.id.edtPassword to "secret1")
        tap(R.id.btnSignIn)
        // The wait matches id 1, so the cached user from the failed attempt cannot pass it.
        waitUntil { cached()?.id == "1" }
        assertEquals("1", storedId())
        assertTrue(JCache(act).isUserInfo())

        // Each signUp replaces the cached user, so isUserInfo is judged on the newest record only.
        signUp("zero.more@mail.example", "0000-00-00", "0811111111")
        assertFalse(JCache(act).isUserInfo())
        signUp("nomobile.more@mail.example", "1991-02-02", "")
        assertFalse(JCache(act).isUserInfo())
    }

    @Test
    fun rulesShowServerText() {
        openMore()
        tap(R.id.btnRules)
        waitUntil { text(R.id.txtRules).startsWith("ข้อตกลงการใช้งาน\n1.") }
    }

    @Test
    fun newsListsPagesAndOpensLink() {
        openMore()
        tap(R.id.btnNews)
        waitUntil { act.supportFragmentManager.findFragmentById(R.id.FMContainer) is Fragment_News }
        val rv = act.findViewById<RecyclerView>(R.id.rvNews)
        val f = act.supportFragmentManager.findFragmentById(R.id.FMContainer) as Fragment_News
        // Lambdas re-read the fragment's kept list on each call, so later waits see pages as they
        // are appended.
        val news = { f.paramNews?.news }
        val ids = { news()?.map { it.id } }
        // page 1's last row is on screen, so the scroll listener loads page 2 and appends it
        waitUntil { ids() == (501..510).map { "$it" } && !f.isLoading }
        withServerError {   // a failed page 3 keeps its loading row and is asked for again on the next scroll
            scrollToEnd(rv)
            waitUntil { !f.isLoading }
        }
        // Eleven items are the ten news rows plus the loading row kept after the failed page.
        assertEquals(11, rv.adapter!!.itemCount)
        scrollToEnd(rv, 1)
        // Thirteen items match ids 501 to 513 with no extra row, so the loading row is gone once
        // the page succeeds.
        waitUntil { ids() == (501..513).map { "$it" } && rv.adapter!!.itemCount == 13 }   // loading row dropped

        // a new view of the fragment shows the kept list again
        act.supportFragmentManager.beginTransaction().replace(R.id.FMContainer, Fragment_More.newInstance()).addToBackStack(null).commit()
        waitUntil { act.supportFragmentManager.findFragmentById(R.id.FMContainer) is Fragment_More }
        act.supportFragmentManager.popBackStack()
        waitUntil { act.findViewById<RecyclerView>(R.id.rvNews)?.adapter?.itemCount == 13 }
        val rv2 = act.findViewById<RecyclerView>(R.id.rvNews)
        waitUntil { rv2.findViewHolderForAdapterPosition(9) != null }
        rv2.findViewHolderForAdapterPosition(9)!!.itemView.performClick()
        val started = shadowOf(act).nextStartedActivity
        assertEquals(Activity_Webview::class.java.name, started.component!!.className)
        // The row at position 9 starts Activity_Webview with that news item's link as the url
        // extra.
        assertEquals(news()!![9].link, started.getStringExtra("url"))
    }
}
