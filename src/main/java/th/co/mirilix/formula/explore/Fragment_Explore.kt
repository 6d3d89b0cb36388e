/*
 * Shows the explore tab's two lists: brands in a horizontal row and keywords in a vertical list,
 * each filled by an adapter once its data arrives. Two view models load the data. Their observers,
 * registered in onCreate against the fragment's own lifecycle, hand each non-null result to
 * setBrand or setExplore. Those setters store the result before touching the view, so a result
 * that arrives while no view exists is kept. onViewCreated binds any kept result rather than
 * calling the API again.
 */
package th.co.mirilix.formula.explore

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import th.co.mirilix.formula.R
import th.co.mirilix.formula.main.Activity_Main
import th.co.mirilix.formula.search.ViewModel_SearchOption
import th.co.mirilix.formula.z_model.Gson_Param_Brand
import th.co.mirilix.formula.z_model.Gson_Param_Explore

/**
 * Explore tab: a horizontal list of brands and a list of explore keywords. The adapters open the
 * search results on a tap.
 */
class Fragment_Explore : Fragment() {

    /**
     * Set in onAttach and read in onCreate, so the fragment must be attached to an Activity_Main
     * before onCreate runs or the cast there throws.
     */
    lateinit var activity: Activity
    lateinit var viewBrand: ViewModel_SearchOption
    lateinit var viewExplore: ViewModel_Explore

    /**
     * Last results received; they outlive the view, so a recreated view gets its lists back
     * without a new request.
     */
    var dataBrand: Gson_Param_Brand? = null
    var dataExplore: Gson_Param_Explore? = null

    companion object {
        fun newInstance() = Fragment_Explore().apply { arguments = Bundle() }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is Activity) {
            activity = context as Activity_Main
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBrand = ViewModel_SearchOption(lifecycle, activity)
        // Bound to this fragment's lifecycle, so the observers go with the fragment.
        viewBrand.resultMutableLiveBrand.observe(this, Observer {
            if (it != null) setBrand(it)
        })

        viewExplore = ViewModel_Explore(lifecycle, activity)
        viewExplore.resultMutableLiveData.observe(this, Observer {
            if (it != null) setExplore(it)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_explore, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.rvBrand).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.rvKeyword).layoutManager = LinearLayoutManager(activity)

        // Results kept from an earlier view are shown again instead of calling the API.
        if (dataBrand != null) setBrand(dataBrand!!) else viewBrand.loadBrand()
        if (dataExplore != null) setExplore(dataExplore!!) else viewExplore.loadAPI()
    }

    /**
     * The field is written before the isAdded and view checks, so a result delivered while the
     * view is gone is not lost and is bound by the next onViewCreated.
     */
    fun setBrand(value: Gson_Param_Brand) {
        dataBrand = value
        if (isAdded && view != null) {
            view!!.findViewById<RecyclerView>(R.id.rvBrand).adapter = Adapter_RecyclerView_Brand(value, activity)
        }
    }

    /**
     * Same order as setBrand: store first, then bind the keyword adapter only if a view exists.
     */
    fun setExplore(value: Gson_Param_Explore) {
        dataExplore = value
        if (isAdded && view != null) {
            view!!.findViewById<RecyclerView>(R.id.rvKeyword).adapter = Adapter_RecyclerView_Keyword(value, activity)
        }
    }
}
