// Stand-in for com.github.barteksc:android-pdf-viewer, which Maven Central does not serve.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
