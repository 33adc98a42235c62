// Stand-in for android-pdf-viewer's scroll handle type (com.github.barteksc:android-pdf-viewer),
// which no registry serves; the app only passes null for it.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
