// Stand-in for android-pdf-viewer's fit policy (com.github.barteksc is not served).
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
