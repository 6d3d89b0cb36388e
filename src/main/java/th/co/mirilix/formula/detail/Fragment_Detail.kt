package th.co.mirilix.formula.detail

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import th.co.mirilix.formula.R
import th.co.mirilix.formula.image.Activity_Image
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.z_model.Gson_Param_List
import th.co.mirilix.formula.z_util.CustomFontTextView
import th.co.mirilix.formula.z_util.CustomFontTextViewBold
import th.co.mirilix.formula.z_util.replaceCode

/**
 * One article: shows the list item at once, then the full entry loaded through ViewModel_Ebook.
 */
class Fragment_Detail : Fragment() {

    lateinit var activity: Activity
    lateinit var item: Gson_Param_List.DataFormula
    lateinit var viewEbook: ViewModel_Ebook

    // The full entry once loaded; kept so a recreated view does not load it again.
    var data: Gson_Param_List.DataFormula? = null
    var gallery: Array<String>? = null

    companion object {
        fun newInstance(item: Gson_Param_List.DataFormula) = Fragment_Detail().apply {
            arguments = Bundle().apply { putSerializable("item", item) }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Activity) {
            activity = context as Activity_Main
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        item = arguments?.getSerializable("item") as Gson_Param_List.DataFormula

        viewEbook = ViewModel_Ebook(lifecycle, activity)
        // Bound to this fragment's lifecycle, so the observer goes with the fragment. A failure
        // or an empty formula list keeps the list item on screen.
        viewEbook.resultMutableLiveData.observe(this, Observer {
            val entry = it?.formula?.firstOrNull()
            if (entry != null) {
                data = entry
                show(entry)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<CustomFontTextViewBold>(R.id.txtBarDetail).text = getString(R.string.BAR_TITLE_DETAIL)

        view.findViewById<ImageView>(R.id.btnBackDetail).setOnClickListener {
            if ((fragmentManager?.backStackEntryCount ?: 0) > 0) {
                fragmentManager?.popBackStack()
            }
        }

        // Each gallery page gets a click listener as the pager adds it; pages fill the pager, so
        // the tapped page is the current one.
        val pager = view.findViewById<ViewPager>(R.id.vpGalleryDetail)
        pager.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) {
                child?.setOnClickListener {
                    val url = gallery?.getOrNull(pager.currentItem)
                    if (url != null) {
                        startActivity(Intent(activity, Activity_Image::class.java).putExtra("image", url))
                    }
                }
            }

            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })

        show(data ?: item)
        if (data == null) viewEbook.loadAPI("ebook", item.id ?: "")
    }

    fun show(d: Gson_Param_List.DataFormula) {
        if (!isAdded) return
        val v = view ?: return

        // The loaded entry may leave out fields the list item carried (e.g. the issue's store
        // links), so each empty field falls back to the list item's value.
        fun f(get: (Gson_Param_List.DataFormula) -> String?): String = get(d).takeUnless { it.isNullOrEmpty() } ?: get(item) ?: ""

        v.findViewById<CustomFontTextView>(R.id.txtColumnDetail).text = f { it.column }.replaceCode()
        v.findViewById<CustomFontTextViewBold>(R.id.txtTitleDetail).text = f { it.title }.replaceCode()
        val writer = f { it.writer }.replaceCode()
        v.findViewById<CustomFontTextView>(R.id.txtWriterDetail).text = if (writer != "") "โดย $writer" else ""
        val page = f { it.magazine_page }
        v.findViewById<CustomFontTextView>(R.id.txtIssueDetail).text =
                listOf(f { it.magazine_issue }, if (page != "") "หน้าที่ $page" else "").filter { it != "" }.joinToString(" | ")
        v.findViewById<CustomFontTextView>(R.id.txtCaptionDetail).text = f { it.caption }.replaceCode()

        Glide.with(activity)
                .load(f { it.cover })
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().error(R.mipmap.thumb_formula))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(v.findViewById<ImageView>(R.id.imgCoverDetail))

        gallery = d.gallery ?: item.gallery
        val pager = v.findViewById<ViewPager>(R.id.vpGalleryDetail)
        pager.adapter = PagerAdapter_Gallery(activity, gallery)
        pager.visibility = if (gallery.isNullOrEmpty()) View.GONE else View.VISIBLE

        setLink(v.findViewById(R.id.btnOokbee), f { it.link_ookbee })
        setLink(v.findViewById(R.id.btnNaiin), f { it.link_naiin })
        setLink(v.findViewById(R.id.btnMagzter), f { it.link_magzter })
        setLink(v.findViewById(R.id.btnSeed), f { it.link_seed })
    }

    // A store button shows only when its link is set and opens the link in a browser or store app.
    fun setLink(button: View, link: String) {
        button.visibility = if (link != "") View.VISIBLE else View.GONE
        button.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
    }
}
