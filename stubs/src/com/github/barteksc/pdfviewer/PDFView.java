// Stand-in for com.github.barteksc:android-pdf-viewer, which Maven Central does not serve (and its
// native PDF renderer is out of scope). Keeps the file, counts its pages with the host's
// PdfRenderer and tracks the current page; it draws no page content.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;

public class PDFView extends View {
    private File file;
    private int pageCount;
    private int currentPage;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void jumpTo(int page, boolean withAnimation) {
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPage, pageCount);
    }

    /**
     * An unreadable or non-PDF file gives 0 pages with no error raised, whereas the library
     * reports load failures through its error listener.
     */
    private static int countPages(File file) {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            return renderer.getPageCount();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Display options are accepted and ignored, since no page is drawn. */
    public class Configurator {
        private final File file;
        private OnPageChangeListener listener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableAnnotationRendering(boolean enable) { return this; }

        public Configurator enableSwipe(boolean enable) { return this; }

        public Configurator swipeHorizontal(boolean horizontal) { return this; }

        public Configurator enableDoubletap(boolean enable) { return this; }

        public Configurator pageSnap(boolean snap) { return this; }

        public Configurator spacing(int dp) { return this; }

        public Configurator autoSpacing(boolean autoSpacing) { return this; }

        public Configurator pageFling(boolean pageFling) { return this; }

        public Configurator pageFitPolicy(FitPolicy policy) { return this; }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Loading finishes at once on the calling thread and reports page 0 straight away; the
         * library decodes the file in the background and then draws pages, which this stub never
         * does.
         */
        public void load() {
            PDFView.this.file = file;
            pageCount = countPages(file);
            currentPage = 0;
            onPageChangeListener = listener;
            if (listener != null) listener.onPageChanged(0, pageCount);
        }
    }
}
