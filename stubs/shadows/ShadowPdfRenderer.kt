// Stand-in for the host's android.graphics.pdf.PdfRenderer and its Page under Robolectric, whose
// 4.18.1 has no working renderer (no shadow, no native pdfium). A Robolectric shadow, registered in
// src/test/resources/robolectric.properties: it reads the page count and each page's MediaBox from
// the opened file; render draws nothing, so a page's bitmap stays as the caller prepared it.
package stubs.shadows

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream
import java.io.IOException

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    lateinit var realRenderer: PdfRenderer
    private lateinit var input: ParcelFileDescriptor
    /** Width and height of each page, in points, in the file's order. */
    val pageSizes = ArrayList<Pair<Int, Int>>()

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF")) throw IOException("file not in PDF format or corrupted")
        val objects = Regex("""(\d+)\s+\d+\s+obj\b(.*?)endobj""", RegexOption.DOT_MATCHES_ALL).findAll(text)
                .associate { it.groupValues[1] to it.groupValues[2] }
        for (body in objects.values.filter { Regex("""/Type\s*/Page(?![A-Za-z])""").containsMatchIn(it) }) {
            pageSizes.add(mediaBox(body, objects))
        }
    }

    /** A page's MediaBox, or the one it inherits from its parents; US Letter when none is given. */
    private fun mediaBox(body: String?, objects: Map<String, String>): Pair<Int, Int> {
        if (body == null) return Pair(612, 792)
        val box = Regex("""/MediaBox\s*\[\s*([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)\s*]""").find(body)
        if (box != null) {
            val (x1, y1, x2, y2) = box.destructured
            return Pair((x2.toDouble() - x1.toDouble()).toInt(), (y2.toDouble() - y1.toDouble()).toInt())
        }
        return mediaBox(Regex("""/Parent\s+(\d+)\s+\d+\s+R""").find(body)?.let { objects[it.groupValues[1]] }, objects)
    }

    @Implementation
    fun getPageCount(): Int = pageSizes.size

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
                ClassParameter.from(PdfRenderer::class.java, realRenderer), ClassParameter.from(Int::class.javaPrimitiveType, index))
    }

    @Implementation
    fun close() {
        input.close()
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private var size = Pair(0, 0)

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
        size = Shadow.extract<ShadowPdfRenderer>(renderer).pageSizes[index]
    }

    @Implementation
    fun getWidth(): Int = size.first

    @Implementation
    fun getHeight(): Int = size.second

    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
    }

    @Implementation
    fun close() {
    }
}
