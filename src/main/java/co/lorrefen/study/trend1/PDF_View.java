/*
 * Shows one PDF, either streamed from the URL in the pdf extra or read from a downloaded file
 * named by the videoId extra. When both extras are set, pdf is used, and when neither is set
 * nothing loads. For a remote file, an AsyncTask opens the stream, and the stream then goes to
 * PDFView on the main thread, with a dialog that closes when loading ends or fails. Page changes
 * update the action bar title, and onDestroy clears the app's whole cache directory.
 */
package co.lorrefen.study.trend1;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.framework.DbManager;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PDF_View extends BaseAct {
    TextView loadmore;
    RelativeLayout footer;
    /**
     * dialog is the one the load callbacks dismiss.
     */
    ProgressDialog progress, dialog;

    ProgressWheel progressWheel;

    PDFView pdfView;
    String pdfUrl,videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the sensor setting, the viewer rotates with the device in either orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.pdf_view_webview);


        progress = new ProgressDialog(this);
        progress.setMessage("Please wait...");
        pdfView = findViewById(R.id.pdfView);

        footer = findViewById(R.id.footerlayout);
        progressWheel = findViewById(R.id.progresswheel);
        loadmore = findViewById(R.id.morebutton);
        // A tap only swaps the footer text for the spinning wheel; it starts no loading itself.
        footer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadmore.setText("");
                progressWheel.setVisibility(View.VISIBLE);
            }
        });
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading..Please wait.");
        dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        // Touching outside hides the dialog; the load goes on.
        dialog.setCanceledOnTouchOutside(true);

        pdfUrl = getIntent().getStringExtra("pdf");
        videoId = getIntent().getStringExtra("videoId");
        if (ObjectUtil.notNull(pdfUrl)){
            openRemotePDF();
        }
        else if (ObjectUtil.notNull(videoId)){
            openLocalPDF();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the whole cache directory, including files other screens wrote there.
        deleteCache(this);

    }

    public void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. The first child
     * that fails stops the walk and returns false, leaving the remaining entries in place. A null
     * or missing path returns false.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private void openRemotePDF() {
        pdfView.setVisibility(View.VISIBLE);
        // The one-element array lets the anonymous task store the stream for onPostExecute to
        // read; it stays null if openStream throws.
        final InputStream[] input = new InputStream[1];
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Opening the URL runs in doInBackground because Android does not allow
                    // network access on the main thread.
                    input[0] = new URL(pdfUrl).openStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A screen left while the stream was opening has no window for the dialog.
                if (isFinishing() || isDestroyed())
                    return;
                dialog.show();
                // Vertical scrolling from the first page, with double-tap zoom and no annotations,
                // password or scroll handle.
                pdfView.fromStream(input[0])
                        .defaultPage(0)
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .enableDoubletap(true)
                        .enableAnnotationRendering(false)
                        .password(null)
                        .scrollHandle(null)
                        .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete (int nbPages){
                        dialog.dismiss();
                        footer.setVisibility(View.INVISIBLE);
                    }
                }).onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged ( int page, int pageCount){
                        // Pages count from zero, so page 0 of 12 shows as (1/12).
                        PDF_View.this.getSupportActionBar().setTitle("(" + (page + 1) + "/" + pageCount + ")");
                    }
                }).onError(new OnErrorListener() {
                    @Override
                    public void onError (Throwable t){
                        dialog.dismiss();
                        t.printStackTrace();
                    }
                }).load();
            }
        }.execute();

    }

    private void openLocalPDF() {
        pdfView.setVisibility(View.VISIBLE);

        // Downloaded files are stored under ExamStudyDocs with a .mp3 extension, and the PDF is read
        // from that path.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ExamStudyDocs/" + videoId + ".mp3");

        // When the file is missing, the stored record for this id is removed and the viewer stays
        // empty.
        if (!file.exists()) {
            DbManager.getInstance(this).removePdf(videoId);
        } else {

            // Uses the same viewer settings as the remote path, read from the local file.
            pdfView.fromFile(file)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .scrollHandle(null)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            dialog.dismiss();
                        }
                    }).onPageChange(new OnPageChangeListener() {
                @Override
                public void onPageChanged(int page, int pageCount) {
                    getSupportActionBar().setTitle("("+(page+1)+"/"+pageCount+")");
                }
            }).onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    dialog.dismiss();
                    t.printStackTrace();
                }
            })
                    .load();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the viewer.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
