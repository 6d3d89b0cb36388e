/*
 * Lists the years of magazines, with each row showing a year title above a horizontal strip of
 * that year's covers. The row position indexes param.formula. On every bind, that year's data list
 * feeds a new Adapter_RecyclerView_Cover with its own horizontal LinearLayoutManager, so nothing
 * from the inner list carries over when a row is recycled.
 */
package th.co.mirilix.formula.home

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import th.co.mirilix.formula.R
import th.co.mirilix.formula.z_model.Gson_Param_Magazine
import th.co.mirilix.formula.z_util.CustomFontTextViewBold

class Adapter_RecyclerView_Years(
    var param: Gson_Param_Magazine,
    var activity: Activity
) : RecyclerView.Adapter<Adapter_RecyclerView_Years.MyViewHolder>() {


    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        var cvYear: FrameLayout = cardView.findViewById(R.id.cvYear)
        var txtTitle: CustomFontTextViewBold = cardView.findViewById(R.id.txtTitle)
        var rvYear: RecyclerView = cardView.findViewById(R.id.rvYear)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {

        val mCardView = LayoutInflater.from(viewGroup.context).inflate(R.layout.cardview_show, viewGroup, false)

        return MyViewHolder(mCardView)

    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {

        viewHolder.cvYear.tag = position

        // A recycled row is cleared first, so rows whose formula list, entry or data list is null
        // show nothing of the year they showed before.
        viewHolder.txtTitle.text = ""
        viewHolder.rvYear.adapter = null
        // Null entries are allowed inside the formula list, and such a row stays blank after the
        // clearing above.
        if (param.formula != null && param.formula!![position] != null) {

            val item = param.formula!![position]

            if (item!!.data != null) {
                val adapterMag = Adapter_RecyclerView_Cover(item!!.data!!, activity)
                viewHolder.rvYear.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                viewHolder.rvYear.adapter = adapterMag
                // Nested scrolling is turned off on the inner strip, so it does not pass scroll
                // events to an enclosing scrolling parent.
                viewHolder.rvYear.isNestedScrollingEnabled = false
            }

            viewHolder.txtTitle.text = item!!.title_text ?: ""
        }

    }

    /**
     * Counts every entry of formula, null ones included, and returns 0 when formula is null.
     */
    override fun getItemCount(): Int {
        return if (param.formula != null) {
            param.formula!!.size

        } else 0
    }

}
