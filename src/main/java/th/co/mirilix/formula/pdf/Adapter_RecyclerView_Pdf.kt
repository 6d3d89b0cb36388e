package th.co.mirilix.formula.pdf

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import th.co.mirilix.formula.R
import th.co.mirilix.formula.z_model.Gson_Param_Pdf

/**
 * Shows PDF page thumbnails in a list and marks one page as current through each item's status
 * flag. A tap posts the item's index to mutableLiveDataIndex, which the activity observes to move
 * the viewer, and also moves the highlight. The activity calls setCurrentHighlight when the viewer
 * page changes, so both directions share one highlight routine.
 */
class Adapter_RecyclerView_Pdf(
        var param: ArrayList<Gson_Param_Pdf>,
        var activity: Activity) : RecyclerView.Adapter<Adapter_RecyclerView_Pdf.MyViewHolder>() {

    var mutableLiveDataIndex = MutableLiveData<Int>()

    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        var cv: FrameLayout = cardView.findViewById(R.id.cvPDF)
        var imgCover: ImageView = cardView.findViewById(R.id.imgPDF)
    }

    init {
        if (param.size > 0) {
            // The first page starts highlighted, to match the viewer opening on page 1.
            param[0].status = true
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): Adapter_RecyclerView_Pdf.MyViewHolder {
        val cardView = LayoutInflater.from(viewGroup.context).inflate(R.layout.cardview_pdf, viewGroup, false)

        cardView.setOnClickListener {
            // The tag holds the position that onBindViewHolder stored on cv.
            val index = it.tag.toString().toInt()

            //set current highlight
            mutableLiveDataIndex.value = index
            setCurrentHighlight(index)
        }

        return MyViewHolder(cardView)
    }

    /**
     * Every status is cleared before one is set, so at most one item is highlighted. An index past
     * the end is ignored. The full refresh rebinds every item so the old border is removed.
     */
    fun setCurrentHighlight(index: Int) {
        if (index < param.size) {
            for (pdf in param) {
                pdf.status = false
            }
            param[index].status = true
            notifyDataSetChanged()
        }
    }

    override fun onBindViewHolder(viewHolder: Adapter_RecyclerView_Pdf.MyViewHolder, i: Int) {
        if (i < param!!.size) {
            viewHolder.cv.tag = i
            viewHolder.imgCover.setImageBitmap(param[i].bitmap)

            // The highlighted page gets the red border drawable and the others a plain white
            // background.
            if(param[i].status) {
                viewHolder.cv.setBackgroundResource(R.drawable.pdf_red_border)
            } else {
                viewHolder.cv.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
            }
        }
    }

    override fun getItemCount(): Int {
        return param!!.size
    }
}
