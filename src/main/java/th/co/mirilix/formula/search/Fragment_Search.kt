/*
 * Builds a search from three pickers and the Home keyword, then opens Fragment_SearchResult in
 * FMContainer on the back stack. ViewModel_SearchOption loads the brand and year lists. Observers
 * in onCreate store each non-null list and refill the pickers, while onViewCreated fills them at
 * once from whatever is kept. Every fill goes through setSpinner, which puts "ALL" first, so a
 * picker always has at least that entry even when a load fails.
 */
package th.co.mirilix.formula.search

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import th.co.mirilix.formula.R
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.searchresult.Fragment_SearchResult
import th.co.mirilix.formula.z_model.Gson_Param_Brand
import th.co.mirilix.formula.z_model.Gson_Param_Year
import th.co.mirilix.formula.z_util.CustomFontButtonBold
import th.co.mirilix.formula.z_util.CustomFontEditTextView
import th.co.mirilix.formula.z_util.MySpinner
import th.co.mirilix.formula.z_util.Util

/**
 * Search form shown over Home: brand and year range pickers, each list starting with "ALL" (no
 * filter). The keyword is read from the Home search field passed in through setEdittextView.
 */
class Fragment_Search : Fragment() {

    lateinit var activity: Activity
    lateinit var viewOption: ViewModel_SearchOption

    /**
     * Set through setEdittextView; if it is never set, the search sends an empty keyword.
     */
    var edtSearch: CustomFontEditTextView? = null
    var dataBrand: Gson_Param_Brand? = null
    var dataYear: Gson_Param_Year? = null

    companion object {
        fun newInstance() = Fragment_Search().apply { arguments = Bundle() }
    }

    fun setEdittextView(editText: CustomFontEditTextView) {
        edtSearch = editText
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Activity) {
            activity = context as Activity_Main
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewOption = ViewModel_SearchOption(lifecycle, activity)
        // Bound to this fragment's lifecycle, so the observers go with the fragment.
        viewOption.resultMutableLiveBrand.observe(this, Observer {
            // A null result keeps the earlier list in dataBrand, but setBrand(null) still resets
            // the picker to "ALL" alone.
            if (it != null) dataBrand = it
            setBrand(it)
        })
        viewOption.resultMutableLiveYear.observe(this, Observer {
            // Same rule as brands: a null result keeps dataYear, while both year pickers drop back
            // to "ALL" alone.
            if (it != null) dataYear = it
            setYear(it)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Until a list arrives each picker holds only "ALL"; a result kept from an earlier view is reused.
        setBrand(dataBrand)
        setYear(dataYear)
        if (dataBrand == null) viewOption.loadBrand()
        if (dataYear == null) viewOption.loadYear()

        view.findViewById<CustomFontButtonBold>(R.id.btnSearchOption).setOnClickListener {
            // The chosen text is passed on as is, so "ALL" reaches Fragment_SearchResult as the
            // no-filter value.
            val brand = view.findViewById<MySpinner>(R.id.spBrand).selectedItem?.toString() ?: "ALL"
            val yearFrom = view.findViewById<MySpinner>(R.id.spYearFrom).selectedItem?.toString() ?: "ALL"
            val yearTo = view.findViewById<MySpinner>(R.id.spYearTo).selectedItem?.toString() ?: "ALL"
            val keyword = edtSearch?.text?.toString() ?: ""

            // The keyboard opened for the Home search field is hidden before the result screen
            // replaces this one.
            Util.hideSoftKeyboard(activity)
            (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                    .replace(R.id.FMContainer, Fragment_SearchResult.newInstance(brand, yearFrom, yearTo, keyword))
                    .addToBackStack(null)
                    .commit()
        }
    }

    fun setBrand(value: Gson_Param_Brand?) {
        if (isAdded && view != null) {
            // Brands without text are dropped; for texts "A", null and "B" the picker shows ALL,
            // A, B.
            setSpinner(R.id.spBrand, value?.brand?.mapNotNull { it.text } ?: listOf())
        }
    }

    fun setYear(value: Gson_Param_Year?) {
        if (isAdded && view != null) {
            val years = value?.year ?: listOf<String>()
            // Both year pickers get the same list, so From and To offer the same years, each with
            // its own ALL entry.
            setSpinner(R.id.spYearFrom, years)
            setSpinner(R.id.spYearTo, years)
        }
    }

    /**
     * Each call builds a new adapter, and setting it moves the picker's selection back to its
     * first entry, ALL.
     */
    fun setSpinner(id: Int, items: List<String>) {
        val adapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, listOf("ALL") + items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view!!.findViewById<MySpinner>(id).adapter = adapter
    }
}
