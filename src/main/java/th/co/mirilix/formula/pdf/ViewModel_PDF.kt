package th.co.mirilix.formula.pdf

import android.app.Activity
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log

import java.io.File

import okhttp3.OkHttpClient
import okhttp3.Request

import th.co.mirilix.formula.z_model.Gson_Param_Pdf

class ViewModel_PDF(val lifecycle: Lifecycle, val activity: Activity) : ViewModel(), LifecycleObserver {

    val resultMutableLiveFile = MutableLiveData<File>()
    val resultMutableLiveBitmap = MutableLiveData<ArrayList<Gson_Param_Pdf>>()
    lateinit var pdfRenderer: PdfRenderer
    val arrBitmap = ArrayList<Gson_Param_Pdf>()

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Downloads once into folder/fileName (an existing file is reused), posts the file, then
     * renders one thumbnail per page, off the main thread.
     */
    fun downloadPDF(url: String, folder: String, fileName: String) {
        Thread {
            try {
                File(folder).mkdirs()
                val file = File(folder, fileName)
                if (!file.exists()) {
                    val response = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
                    if (!response.isSuccessful) throw Exception("HTTP " + response.code())
                    // Written to a temporary name first, so a broken download is never reused.
                    val temp = File(folder, "$fileName.tmp")
                    response.body()!!.byteStream().use { input -> temp.outputStream().use { input.copyTo(it) } }
                    temp.renameTo(file)
                }
                resultMutableLiveFile.postValue(file)
                renderThumbnail(file)
            } catch (e: Exception) {
                Log.v("downloadPDF", e.toString())
            }
        }.start()
    }

    fun renderThumbnail(file: File) {
        try {
            pdfRenderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
            for (i in 0 until pdfRenderer.pageCount) {
                val page = pdfRenderer.openPage(i)
                val width = 120
                val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.WHITE)
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                page.close()
                // Added and published on the main thread one page at a time: postValue would
                // merge quick posts, and the screen builds its adapter on a list of exactly one.
                activity.runOnUiThread {
                    arrBitmap.add(Gson_Param_Pdf(bitmap))
                    resultMutableLiveBitmap.value = arrBitmap
                }
            }
        } catch (e: Throwable) {
            Log.v("renderThumbnail", e.toString())
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycle.removeObserver(this)
    }
}
