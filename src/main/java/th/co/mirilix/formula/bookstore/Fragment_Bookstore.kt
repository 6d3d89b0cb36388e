/*
 * Shows a static screen with an underlined heading and four store logos. Each logo opens a fixed
 * web address through an ACTION_VIEW intent, so the system picks the app that shows it. No data is
 * loaded and nothing is kept between calls, apart from the host activity captured in onAttach.
 */
package th.co.mirilix.formula.bookstore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import th.co.mirilix.formula.R
import th.co.mirilix.formula.bookmark.Adapter_RecyclerView_Bookmark
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.z_util.CustomFontTextView

class Fragment_Bookstore : Fragment() {

    /**
     * Set in onAttach by a cast to Activity_Main, which throws if the host is any other Activity
     * type.
     */
    lateinit var activity: Activity
    var adapter: Adapter_RecyclerView_Bookmark? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if(context is Activity) {
            activity = context as Activity_Main
        }
    }

    /**
     * Only defers to the base class, so no setup happens before the view is built.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_bookstore, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val spanTxt = SpannableString("ช่องทางสำหรับการอ่านนิตยสารออนไลน์")
        // The span runs from 0 to the text length, so the whole heading is underlined; a flags
        // value of 0 applies no extra behaviour.
        spanTxt.setSpan(UnderlineSpan(), 0, spanTxt.length, 0)

        view.findViewById<CustomFontTextView>(R.id.chanelBookstore).text = spanTxt

        // Ookbee
        view.findViewById<ImageView>(R.id.logo_ookbee).setOnClickListener {
            // With ACTION_VIEW and an http address, the system resolves an app that can open web
            // links. startActivity throws ActivityNotFoundException if no such app is installed.
            startActivity(Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("http://www.ookbee.com/Shop/Issue?magid=FORMULA&page=2")))
        }

        // Magzter
        view.findViewById<ImageView>(R.id.logo_mag).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://www.magzter.com/magazines/listAllIssues/6485")))
        }

        // SE-ED
        view.findViewById<ImageView>(R.id.logo_seed).setOnClickListener {
            // The path is already percent-encoded, and Uri.parse keeps that encoding as written.
            startActivity(Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://www.se-ed.com/product-magazine/e-magazine/%E0%B8%A2%E0%B8%B2%E0%B8%99%E0%B8%9E%E0%B8%B2%E0%B8%AB%E0%B8%99%E0%B8%B0-%E0%B9%80%E0%B8%84%E0%B8%A3%E0%B8%B7%E0%B9%88%E0%B8%AD%E0%B8%87%E0%B8%A2%E0%B8%99%E0%B8%95%E0%B9%8C.aspx?nc=E4680&mid=3126")))
        }

        // Naiin
        view.findViewById<ImageView>(R.id.logo_naiin).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://www.naiin.com/search-result?title=%E0%B8%9F%E0%B8%AD%E0%B8%A3%E0%B9%8C%E0%B8%A1%E0%B8%B9%E0%B8%A5%E0%B8%B2")))
        }
    }

    companion object {
        /**
         * Matches the bookmark fragment's factory. The empty bundle carries no options.
         */
        fun newInstance(): Fragment_Bookstore {
            val args = Bundle()
            val fragment = Fragment_Bookstore()
            fragment.arguments = args
            return fragment
        }
    }
}
