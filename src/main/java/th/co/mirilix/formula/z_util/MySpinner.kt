package th.co.mirilix.formula.z_util

import android.content.Context
import android.support.v7.widget.AppCompatSpinner
import android.util.AttributeSet
import android.widget.AdapterView

/**
 * Spinner whose selection callback also fires when code selects the position that is already
 * selected.
 */
class MySpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet) : AppCompatSpinner(context, attrs) {

    internal var listener: AdapterView.OnItemSelectedListener? = null

    override fun setSelection(position: Int) {
        super.setSelection(position)
        // Fired after super.setSelection so selectedView is the new item; the id argument is
        // always 0.
        listener?.onItemSelected(this, selectedView, position, 0)
    }

    /** Register a callback to be invoked on every [setSelection] call, even when the selected position doesn't change.
     */
    fun setOnItemSelectedEvenIfUnchangedListener(listener: AdapterView.OnItemSelectedListener) {
        this.listener = listener
    }

}
