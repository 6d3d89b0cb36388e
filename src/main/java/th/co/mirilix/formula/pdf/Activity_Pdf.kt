/*
 * Downloads a PDF through ViewModel_PDF into app-private storage, shows it in a swipeable PDFView
 * and keeps a horizontal thumbnail strip in step with it. onCreate sizes the cover area, reads the
 * intent extras, creates the ViewModel and its observers, builds the storage path, and only then
 * starts the download, either at once or after storage permission is granted. The ViewModel
 * reports back through two LiveData streams: the downloaded file goes to setupPDFViewer and the
 * thumbnail list goes to setPDFThumbnail. After that, page swipes move the thumbnail highlight,
 * and thumbnail taps move the viewer through the adapter's index LiveData.
 */
package th.co.mirilix.formula.pdf

import android.Manifest
import android.arch.lifecycle.Observer
import android.graphics.Point
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy

import java.io.File

import pub.devrel.easypermissions.EasyPermissions

import th.co.mirilix.formula.R
import th.co.mirilix.formula.z_model.Gson_Param_Pdf
import th.co.mirilix.formula.z_util.CustomFontTextViewBold

class Activity_Pdf : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    //UI
    private val activity = this
    private var adapterRV: Adapter_RecyclerView_Pdf? = null

    //ViewModel
    private lateinit var vmPDF: ViewModel_PDF

    //Var
    private var file_url = ""
    private var folderName = ""
    private var fileName = ""
    private var rootFolder = ""
    private var issue = ""

    var TAG = "Activity_Pdf"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pdf)

        //set size of PDF cover
        val point = Point()
        // The cover height is 34% of the screen width, so a 1080 px wide display gives (1080 *
        // 0.34).toInt() = 367 px.
        activity.windowManager.defaultDisplay.getSize(point)
        val width: Int = point.x
        val ratioNum = 0.34
        val height = (width * ratioNum).toInt()
        val lnPDF = findViewById<LinearLayout>(R.id.lnPDF)
        val paramPDF = LinearLayout.LayoutParams(width, height)
        lnPDF.layoutParams = paramPDF

        // The order matters here: vmPDF is lateinit and set in initVar, and fileName and
        // rootFolder are set in createPath, so all three must run before downloadPDF.
        getIntentExtra()
        initVar()
        createPath()
        // If the permission is missing, the request result comes back through
        // onRequestPermissionsResult, which leads to either onPermissionsGranted (start the
        // download) or onPermissionsDenied (close the screen).
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            vmPDF.downloadPDF(file_url, rootFolder, fileName)
        } else {
            // Request the permission checked above
            EasyPermissions.requestPermissions(activity, "This app needs access to your file storage so that it can write files.", 300, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        val txtIssue = findViewById<CustomFontTextViewBold>(R.id.txtIssue)
        txtIssue.text = issue
        findViewById<View>(R.id.btnBackPDF).setOnClickListener { onBackPressed() }

        // FLAG_SECURE stops screenshots and screen recording of this window.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, activity)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        vmPDF.downloadPDF(file_url, rootFolder, fileName)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Log.d(TAG, "Permission has been denied")
        // Without the permission no PDF is fetched, so the screen closes.
        finish()
    }

    fun getIntentExtra() {
        file_url = intent.getStringExtra("url")
        folderName = intent.getStringExtra("folder")
        issue = intent.getStringExtra("issue")
    }

    fun initVar() {
        vmPDF = ViewModel_PDF(lifecycle, activity)
        vmPDF.resultMutableLiveBitmap.observe(activity, Observer {
            it?.let {
                setPDFThumbnail(it)
            }
        })

        vmPDF.resultMutableLiveFile.observe(activity, Observer {
            it?.let {
                setupPDFViewer(it)
            }
        })
    }

    fun createPath() {
        //create file name to store
        fileName = file_url.substring(file_url.lastIndexOf('/') + 1, file_url.length)

        //create path to store pdf
        rootFolder = "${activity.filesDir}${File.separator}formula/"

        //check limit file
        checkLimitFile(rootFolder)

        rootFolder += "$folderName/"
    }

    /**
     * Creates the root if it is missing. Otherwise it sorts the entries oldest-modified first and,
     * when there are more than 10, deletes only the oldest one. With 12 entries, one call leaves
     * 11.
     */
    fun checkLimitFile(folder: String) {
        val targetFolder = File(folder)
        if (!targetFolder.exists()) {
            targetFolder.mkdir()
        } else {
            targetFolder.listFiles()?.let {
                val listFiles = it.sortedWith(compareBy({ f -> f.lastModified() }, { f -> f.lastModified() }))

                if (listFiles.size > 10) {
                    deleteRecursive(listFiles[0])
                }

                Log.d("Files", "Size: " + listFiles.size)
                for (i in 0 until listFiles.size) {
                    Log.d("Files", "FileName:" + listFiles[i].name)
                }
            }
        }
    }

    // delete file
    fun deleteRecursive(fileOrDirectory: File) {
        // Children are deleted first because File.delete does not remove a directory that is not
        // empty.
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles()!!)
                deleteRecursive(child)

        fileOrDirectory.delete()
    }

    fun setPDFThumbnail(arrBM: ArrayList<Gson_Param_Pdf>) {
        // A list with more than one item is treated as a refresh, so it depends on an earlier
        // one-item emission having built adapterRV.
        if (arrBM.size > 1) { //reload data
            adapterRV!!.notifyDataSetChanged()
        } else {
            val txtTotal = findViewById<CustomFontTextViewBold>(R.id.txtPDFCount)
            // The counter starts at page 1 of the page count that pdfRenderer reports.
            txtTotal.text = "1/${vmPDF.pdfRenderer.pageCount}"

            //Init PDF Thumbnail Adapter
            adapterRV = Adapter_RecyclerView_Pdf(arrBM, activity)
            // A tapped thumbnail's index makes the viewer jump to that page with animation.
            adapterRV!!.mutableLiveDataIndex.observe(activity, Observer {
                it?.let {
                    findViewById<PDFView>(R.id.pdfView).jumpTo(it, true)
                }
            })

            //Set Layout
            val pdfThumbnailLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.rvPdf).layoutManager = pdfThumbnailLayoutManager
            findViewById<RecyclerView>(R.id.rvPdf).adapter = adapterRV
        }
    }

    /**
     * Pages scroll horizontally, snap and fling one page at a time, and are fitted to the view
     * height.
     */
    fun setupPDFViewer(file: File) {
        findViewById<PDFView>(R.id.pdfView).fromFile(file)
                .enableAnnotationRendering(true)
                .enableSwipe(true)
                .swipeHorizontal(true)
                .enableDoubletap(true)
                .pageSnap(true)
                .spacing(5) // in dp
                .autoSpacing(false) // add dynamic spacing to fit each page on its own on the screen
                .pageFling(true) // make a fling change only a single page like ViewPager
                .pageFitPolicy(FitPolicy.HEIGHT)
                .onPageChange { i, i1 ->
                    adapterRV?.let {
                        // i is the zero-based page and i1 the page count. The check skips
                        // thumbnail syncing for pages that have no thumbnail yet, but the label
                        // still updates, so page index 4 of 20 reads "5/20".
                        if (i < it.itemCount) {
                            findViewById<RecyclerView>(R.id.rvPdf).smoothScrollToPosition(i)

                            if (it.param.size > 0) {
                                it.setCurrentHighlight(i)
                            }
                        }
                    }

                    findViewById<CustomFontTextViewBold>(R.id.txtPDFCount).text = "${i + 1}/${i1}"
                }
                .load()
    }
}
