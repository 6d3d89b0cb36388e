package th.co.mirilix.formula.z_model

import android.graphics.Bitmap

/**
 * One rendered page thumbnail; status marks the highlighted page.
 */
class Gson_Param_Pdf(var bitmap: Bitmap?, var status: Boolean = false)
