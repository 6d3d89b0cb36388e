/*
 * Shows one year's magazine covers as cards, each with a cover image and a Thai month title, and
 * opens a magazine when a card is tapped. onBindViewHolder stores the row position as the tag of
 * the cvMag card. The click listener, attached once when a row is inflated, reads the clicked
 * view's tag as that position and passes it to gotoDetail. gotoDetail then puts a
 * Fragment_Magazine for that entry into the activity's FMContainer.
 */
package th.co.mirilix.formula.home

import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.transition.Explode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import th.co.mirilix.formula.R
import th.co.mirilix.formula.magazine.Fragment_Magazine
import th.co.mirilix.formula.z_model.Gson_Param_Magazine
import th.co.mirilix.formula.z_util.CustomFontTextViewBold

class Adapter_RecyclerView_Cover(
    var param: ArrayList<Gson_Param_Magazine.DataContact>,
    var activity: Activity
) : RecyclerView.Adapter<Adapter_RecyclerView_Cover.MyViewHolder>() {


    class MyViewHolder(cardView: View) : RecyclerView.ViewHolder(cardView) {
        var cv: CardView = cardView.findViewById(R.id.cvMag)
        var txtCover: CustomFontTextViewBold = cardView.findViewById(R.id.txtMag)
        var imgCover: ImageView = cardView.findViewById(R.id.imgMag)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {

        val mCardView = LayoutInflater.from(viewGroup.context).inflate(R.layout.cardview_item, viewGroup, false)
        // There is one listener per inflated row. Because rows are reused, the position is read
        // from the tag set at bind time rather than captured here, so a tag of 3 opens param[3].
        mCardView.setOnClickListener { view ->
            val item = view.tag as Int
            gotoDetail(item)
        }

        return MyViewHolder(mCardView)

    }

    override fun onBindViewHolder(viewHolder: MyViewHolder, position: Int) {

        viewHolder.cv.tag = position

        // Nothing is cached on disk, so covers are fetched again on each bind; thumb_formula shows
        // while loading and when the load fails.
        val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
            .error(R.mipmap.thumb_formula).placeholder(R.mipmap.thumb_formula)

        if (param != null) {
            val imgGlide = param!![position].magazine_cover
            // A null cover issues no load, so the image view is left as it was.
            if (imgGlide != null) {
                Glide.with(activity).load(imgGlide).apply(options).into(viewHolder.imgCover)
            }
        }

        val title = "ฉบับเดือน " + param!![position].magazine_month_th
        viewHolder.txtCover.text = title ?: ""

    }

    override fun getItemCount(): Int {
        return if (param != null) {
            param!!.size

        } else 0
    }


    fun gotoDetail(index: Int) {

        val mag = Fragment_Magazine.newInstance(this.param!![index])
        // The cast throws ClassCastException unless the activity is an AppCompatActivity.
        val mFM = (activity as AppCompatActivity).supportFragmentManager
        val fragmentTransaction = mFM.beginTransaction()

        mag.enterTransition = Explode()
        mag.exitTransition = Explode()

        fragmentTransaction.replace(R.id.FMContainer, mag)
        // Adding the transaction to the back stack lets Back return from the magazine to the cover
        // list.
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

}
