/*
 * Lists keyword buttons from param.explore, showing each name after replaceCode, and opens a
 * search result screen when a row's search button is tapped. onBindViewHolder writes the row
 * position into the tags of the title and of the search button. The listener, attached once per
 * inflated view, reads the button's tag to pick the keyword. The keyword's name and id, as
 * strings, go to Fragment_SearchResult.newInstance with true, and the new fragment replaces
 * FMContainer on the back stack.
 */
package th.co.mirilix.formula.explore

import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import th.co.mirilix.formula.R
import th.co.mirilix.formula.searchresult.Fragment_SearchResult
import th.co.mirilix.formula.z_model.Gson_Param_Explore
import th.co.mirilix.formula.z_util.CustomFontButtonBold
import th.co.mirilix.formula.z_util.replaceCode

class Adapter_RecyclerView_Keyword(var param: Gson_Param_Explore, var activity: Activity) : RecyclerView.Adapter<Adapter_RecyclerView_Keyword.MyViewHolder>() {
    class MyViewHolder(cardView : View) : RecyclerView.ViewHolder(cardView){
        var cv = cardView.findViewById<LinearLayout>(R.id.cvkeyword)
        var txtTitle = cardView.findViewById<CustomFontButtonBold>(R.id.txtKeyword)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Adapter_RecyclerView_Keyword.MyViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.cardview_keyword, viewGroup, false)

        var btnsearch = view.findViewById<Button>(R.id.btnSearch)

       btnsearch.setOnClickListener(object : View.OnClickListener{
           override fun onClick(v: View) {
               // This reads the position written by onBindViewHolder, and each bind rewrites the
               // tag, so a recycled view follows its current row.
               var index = v.tag as Int
               param.explore ?.let {
                    val keyword = it[index]
                   keyword?.let {
                       // Calling toString on a null name or id gives the text "null" instead of
                       // throwing.
                       var fragment = Fragment_SearchResult.newInstance("","","",keyword.name.toString(),keyword.id.toString(),true)
                       (activity as AppCompatActivity).supportFragmentManager.beginTransaction()
                               .apply {
                                   //Explode fragment transition
                                   fragment.enterTransition = Explode()

                                   fragment.exitTransition = Explode()
                                   replace(R.id.FMContainer, fragment)
                                   // commit is called on the value apply returns, which is the
                                   // same transaction, so the order matches the brand adapter.
                                   addToBackStack(null)
                               }.commit()

                        }

               }


           }
       })

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {
        viewHolder.txtTitle.tag = position
        // The search button's listener reads its own tag, so the position goes on it too.
        viewHolder.itemView.findViewById<Button>(R.id.btnSearch).tag = position
        // The !! relies on getItemCount returning zero when explore is null, so a bind only
        // happens while a list exists.
        viewHolder.txtTitle.text = replaceCode(param.explore!!.get(position).name.toString()) ?: ""
    }

    override fun getItemCount(): Int {
        return param.explore?.size ?:0
    }
}
