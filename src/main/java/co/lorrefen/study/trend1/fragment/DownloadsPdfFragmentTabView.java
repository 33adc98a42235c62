/*
 * Tab listing PDF downloads recorded in DbManager. When opened with downloadType "PDF" and a URL
 * it queues a DownloadManager request into ExamStudyDocs under the app's external Downloads
 * directory, saves a pending PDFModel row and shows the list; a receiver registered for the view's
 * lifetime reloads the list on completion. cancelDownloading removes a download's row and file,
 * plus its queued transfer while pending, and onTextChanged filters the shown list.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.adapter.DownloadsPdfAdapter;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.framework.DbManager;
import co.lorrefen.study.trend1.menu.DownloadFinishedReceiver;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.sqlite.PDFModel;
import co.lorrefen.study.trend1.util.AppManager;

import java.io.File;
import java.util.List;

public class DownloadsPdfFragmentTabView extends BaseFragment {

    RecyclerView downloadsRecyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    DownloadsPdfAdapter adapter;
    DownloadFinishedReceiver downloadFinishedReceiver;

    public DownloadsPdfFragmentTabView() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments bundle so they survive the fragment being recreated;
     * onViewCreated and downloadFromUrl read them back.
     */
    public static DownloadsPdfFragmentTabView newInstance(String videoTitle, String videoId, String imageURL, String videoStreamURL, String downloadType) {
        DownloadsPdfFragmentTabView fragment = new DownloadsPdfFragmentTabView();
        Bundle args = new Bundle();
        args.putString("videoTitle", videoTitle);
        args.putString("videoId", videoId);
        args.putString("videoImg", imageURL);
        args.putString("videoStreamURL", videoStreamURL);
        args.putString("downloadType", downloadType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_downloads, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);

        // A receiver is registered while the view exists (onDestroyView unregisters it); it
        // reloads the list when a PDF download completes.
        getLifecycleActivity().registerReceiver(downloadFinishedReceiver = new DownloadFinishedReceiver("PDF", new Runnable() {
            @Override
            public void run() {
                loadList();
            }
        }), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // The type check is exact and case-sensitive: "PDF" starts a download, while "pdf",
        // "VIDEO" or a null URL only shows the list.
        if (getArguments() != null && ObjectUtil.notNull(getArguments().getString("videoStreamURL")) && ObjectUtil.notNull(getArguments().getString("downloadType")) && "PDF".equals(getArguments().getString("downloadType"))) {
            // The file name is videoId plus ".mp3"; isPDFAlreadyDownloaded and cancelDownloading
            // build the same path and must stay in step with it.
            downloadFromUrl(getArguments().getString("videoStreamURL"), "Study Classes", getArguments().getString("videoId") + ".mp3");
        }

        // Runs after any new pending row is added, so that item appears at once.
        loadList();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated; each new view registers a fresh receiver
        // into this field.
        getLifecycleActivity().unregisterReceiver(downloadFinishedReceiver);
        super.onDestroyView();
    }

    private void init(View view) {
        downloadsRecyclerView = view.findViewById(R.id.downloadsRecyclerView);
        downloadsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);

        resultNotFoundLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Each reload builds a new adapter over the full table, replacing the old one; a null or empty
     * result shows the empty state instead.
     */
    private void loadList() {
        List<PDFModel> pdfList = DbManager.getInstance(context).getAllPdfs();
        if (pdfList != null && pdfList.size() > 0) {
            resultNotFoundLinearLayout.setVisibility(View.GONE);
            adapter = new DownloadsPdfAdapter(context, this, pdfList);
            downloadsRecyclerView.setAdapter(adapter);
            AnimationUtil.animate(context, downloadsRecyclerView);
        } else {
            showEmpty();
        }

    }

    public void showEmpty() {
        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
        resultNotFoundTextView.setText("No download content found!");
    }

    public void cancelDownloading(PDFModel model) {
        // Only a row still pending ("0") with a download id is removed from DownloadManager; the
        // row and the file are deleted in every case.
        if (model.getDownloadingState().equals("0") && ObjectUtil.notNull(model.getDownloadId())) {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(Long.parseLong(model.getDownloadId()));
        }
        DbManager.getInstance(context).removePdf(model.getVideoId());
        File outputFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ExamStudyDocs/" + model.getVideoId() + ".mp3");
        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * If the file already exists nothing is enqueued and downloadId stays 0; either way a pending
     * row is saved.
     */
    private void downloadFromUrl(String pdfURL, String title, String filename) {
        boolean isPdfAlreadyDownloaded = isPDFAlreadyDownloaded();
        long downloadId = 0;
        if (!isPdfAlreadyDownloaded) {
            Uri downloadUri = Uri.parse(pdfURL);
            DownloadManager.Request request;
            request = new DownloadManager.Request(downloadUri);
            request.setTitle(title);
            request.setVisibleInDownloadsUi(false);
            request.setDestinationUri(Uri.fromFile(new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ExamStudyDocs/", filename)));
            // enqueue returns the id DownloadManager later reports in its completion broadcast and
            // accepts in remove.
            downloadId = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        }

        PDFModel model = new PDFModel();
        model.setVideoTitle(getArguments().getString("videoTitle"));
        model.setVideoId(getArguments().getString("videoId"));
        model.setImageURL(getArguments().getString("videoImg"));
        model.setDownloadId(String.valueOf(downloadId));
        model.setUserId(new AppManager(context).getUserId());
        model.setDownloadingState("0");//pending
        DbManager.getInstance(context).addPdf(model);
        // No completion broadcast comes when nothing was enqueued, so after 2000 ms this calls
        // updatePdfDownloadingState with the stored id "0" and reloads the list.
        if (isPdfAlreadyDownloaded) {
            // downloadId is assigned twice, so the anonymous Runnable needs this effectively final
            // copy.
            long finalDownloadId = downloadId;
            // The Handler binds to the calling thread's looper, the main thread in this lifecycle
            // path, so loadList runs on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DbManager.getInstance(context).updatePdfDownloadingState(String.valueOf(finalDownloadId));
                    loadList();
                }
            }, 2000);
        }
    }

    private boolean isPDFAlreadyDownloaded() {

        // Only called after onViewCreated has checked that arguments exist; the path matches the
        // download destination.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ExamStudyDocs/" + getArguments().getString("videoId") + ".mp3");
        return file.exists();
    }

    /**
     * Search text is ignored until loadList has built an adapter.
     */
    public void onTextChanged(String text) {
        if (adapter != null)
            adapter.getFilter().filter(text);
    }
}
