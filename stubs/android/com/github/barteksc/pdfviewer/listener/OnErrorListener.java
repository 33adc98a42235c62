// Stand-in for android-pdf-viewer's listener type (com.github.barteksc:android-pdf-viewer), which no
// registry serves: told why a document could not be read.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
