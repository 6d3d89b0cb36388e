// Stand-in for com.github.barteksc:android-pdf-viewer, which Maven Central does not serve.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
