// Stand-in for com.github.barteksc:android-pdf-viewer's PDFView (a PDF renderer), which no registry
// serves. A plain view built in code: fromStream/fromFile give the configurator the app chains, and
// load() reads the document off the main thread, counts its pages with PDFBox, and reports
// onLoad(pages) and onPageChange(defaultPage, pages) on the main thread, or onError for a missing
// or broken document. Pages are not drawn. Only the members the app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends RelativeLayout {

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream, null);
    }

    public Configurator fromFile(File file) {
        return new Configurator(null, file);
    }

    public class Configurator {
        private final InputStream stream;
        private final File file;
        private int defaultPage;
        private String password;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;
        private OnErrorListener onErrorListener;

        private Configurator(InputStream stream, File file) {
            this.stream = stream;
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        /**
         * This setter and the other setters here that only return this drop their argument. The
         * library applies swipe, horizontal paging, double-tap zoom, annotation rendering and a
         * scroll handle.
         */
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public void load() {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final int pages = countPages(readDocument());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int page = Math.max(0, Math.min(defaultPage, pages - 1));
                                if (onLoadCompleteListener != null)
                                    onLoadCompleteListener.loadComplete(pages);
                                if (onPageChangeListener != null)
                                    onPageChangeListener.onPageChanged(page, pages);
                            }
                        });
                    } catch (final Throwable t) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onErrorListener != null)
                                    onErrorListener.onError(t);
                            }
                        });
                    }
                }
            }, "PDFView-decoder").start();
        }

        private byte[] readDocument() throws IOException {
            InputStream in = stream;
            if (in == null) {
                if (file == null)
                    throw new FileNotFoundException("No document to read");
                in = new FileInputStream(file);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
                return out.toByteArray();
            } finally {
                in.close();
            }
        }

        private int countPages(byte[] bytes) throws IOException {
            try (PDDocument document = password != null ? Loader.loadPDF(bytes, password) : Loader.loadPDF(bytes)) {
                return document.getNumberOfPages();
            }
        }
    }
}
