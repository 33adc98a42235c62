/*
 * Binds PDF download rows, showing a live progress bar for rows still downloading and an Open
 * button for finished ones. Each downloading row starts a background thread that polls
 * DownloadManager by the row's id and posts progress to the UI thread. The holder's volatile
 * downloadId ties a thread to its row: rebinding the holder to a finished row or to another
 * download ends the old poll at its next check. The delete option confirms, asks the fragment to
 * cancel, and drops the item from both lists. A Filter swaps the shown list for title matches
 * drawn from the original list.
 */
package co.lorrefen.study.trend1.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.sqlite.PDFModel;
import co.lorrefen.study.trend1.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists downloaded and in-progress PDFs, filterable by title; the PDF counterpart of
 * DownloadsVideoAdapter. A finished PDF opens offline in PDF_View by its videoId.
 */
public class DownloadsPdfAdapter extends RecyclerView.Adapter<DownloadsPdfAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * pdfModelList is what the RecyclerView shows, and pdfModelListOriginal keeps the full list as
     * the source for every search. Both start as the same object, so until a filter runs, a change
     * to one is a change to both.
     */
    private List<PDFModel> pdfModelList, pdfModelListOriginal;
    private DownloadsPdfFragmentTabView downloadsPdfFragmentTabView;
    /**
     * Queried from the polling threads to read each download's byte counts and status.
     */
    DownloadManager manager;

    /**
     * The context must be an Activity whenever a row is downloading, because the polling thread
     * casts it to one. Deleting works only when it is a DownloadsTabViewActivity.
     */
    public DownloadsPdfAdapter(Context context, DownloadsPdfFragmentTabView downloadsPdfFragmentTabView, List<PDFModel> pdfModelList) {
        this.context = context;
        this.downloadsPdfFragmentTabView = downloadsPdfFragmentTabView;
        this.pdfModelList = pdfModelList;
        this.pdfModelListOriginal = pdfModelList;

        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows reuse the video downloads layout. The image is set to a placeholder in
        // onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_downloads, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The position indexes pdfModelList, which is the filtered list once a search has run.
        PDFModel pdfModel = pdfModelList.get(position);
        holder.subjectNameTextView.setText(pdfModel.getVideoTitle());

        // State "0" marks a row still downloading.
        if (pdfModel.getDownloadingState().equals("0")) {
            holder.playButton.setText("Downloading...");
            holder.progressBarContainer.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(100);
            // The stored id must be decimal text, such as "42" becoming 42L; any other text makes
            // parseLong throw.
            holder.downloadId = Long.parseLong(pdfModel.getDownloadId());
            // holder.downloadId is set before the thread starts so the loop condition holds on its
            // first check.
            progressBarThread(holder, holder.downloadId);
        } else {
            // Setting 0 stops any poll thread still running for this holder at its next check and
            // keeps its pending posts off this row.
            holder.downloadId = 0;
            holder.playButton.setText("Open");
            holder.progressBarContainer.setVisibility(View.GONE);
        }

        holder.imageView.setImageResource(R.drawable.ic_list_placeholder);

        // The tap opens PDF_View with the item's videoId in every state, including while the
        // button reads Downloading....
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PDF_View.class);
                intent.putExtra("videoId", pdfModel.getVideoId());
                context.startActivity(intent);
            }
        });

        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_downloads_options);
                TextView titleTextView = bottomSheetDialog.findViewById(R.id.titleTextView);
                TextView downloadPauseButton = bottomSheetDialog.findViewById(R.id.downloadPauseButton);
                TextView downloadResumeButton = bottomSheetDialog.findViewById(R.id.downloadResumeButton);
                TextView downloadDeleteButton = bottomSheetDialog.findViewById(R.id.downloadDeleteButton);

                // With pause and resume hidden, delete is the only one of the three actions left
                // visible.
                downloadPauseButton.setVisibility(View.GONE);
                downloadResumeButton.setVisibility(View.GONE);

                titleTextView.setText(pdfModel.getVideoTitle());

                downloadDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // In any other context the delete tap does nothing, and the sheet stays
                        // open.
                        if (context instanceof DownloadsTabViewActivity) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Alert")
                                    .setMessage("Are you sure want to remove it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The fragment is asked to cancel first, then the item
                                            // leaves the lists. When no filter has run, both
                                            // fields are one list, so the second remove finds
                                            // nothing; after filtering they differ and both need
                                            // the removal.
                                            downloadsPdfFragmentTabView.cancelDownloading(pdfModel);
                                            pdfModelList.remove(pdfModel);
                                            pdfModelListOriginal.remove(pdfModel);
                                            bottomSheetDialog.dismiss();
                                            // The rebind calls getItemCount, which shows the
                                            // fragment's empty state when the last item is
                                            // removed.
                                            notifyDataSetChanged();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Choosing No closes the sheet as well as the alert.
                                            dialog.dismiss();
                                            bottomSheetDialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                });
                bottomSheetDialog.show();
            }
        });
    }

    /**
     * Each call with a positive id starts its own thread. Binding the same downloading row twice
     * therefore runs two polls until one of the loop's conditions ends each one.
     */
    private void progressBarThread(ViewHolder holder, long downloadId) {

        // Ids of zero or less are not polled.
        if (downloadId > 0) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean downloading = true;
                    // Polls every 300 ms while the holder still shows this download and its screen
                    // is not destroyed, until the download succeeds or fails, its row is gone, or
                    // the thread is interrupted.
                    while (downloading && holder.downloadId == downloadId && !((Activity) context).isDestroyed()) {

                        try {
                            // The sleep comes first, so the first update arrives about 300 ms
                            // after binding.
                            Thread.sleep(300);
                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(downloadId);

                            Cursor cursor = manager.query(q);
                            // When DownloadManager has no row for this id, moveToFirst returns
                            // false and the getInt below throws CursorIndexOutOfBoundsException,
                            // which ends the loop.
                            cursor.moveToFirst();
                            int bytes_downloaded = cursor.getInt(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            // A finished or failed status still posts this last update before the
                            // loop exits. Pending, running and paused downloads keep polling.
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                downloading = false;
                            }

                            // For example, 512000 of 2048000 bytes gives 25.0, which is shown as
                            // 25%.
                            final double dl_progress = (double) bytes_downloaded / bytes_total * 100;

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A holder rebound to another row meanwhile is left alone.
                                    if (holder.downloadId != downloadId)
                                        return;
                                    // The cast truncates, so 99.9 shows as 99.
                                    holder.progressBar.setProgress((int) dl_progress);
                                    holder.currentDownloadSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_downloaded));
                                    holder.currentProgressPercentageTextView.setText((int) dl_progress + "%");
                                    holder.totalSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_total));
                                }
                            });

                            // Closing here is allowed because the posted Runnable uses the copied
                            // ints and never the cursor.
                            cursor.close();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            downloading = false;
                        } catch (CursorIndexOutOfBoundsException e) {
                            e.printStackTrace();
                            downloading = false;
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public int getItemCount() {
        // Every empty count asks the fragment to show its empty state.
        int itemCount = pdfModelList != null ? pdfModelList.size() : 0;
        if (itemCount == 0) {
            downloadsPdfFragmentTabView.showEmpty();
        }
        return itemCount;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter over the current pdfModelListOriginal.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // Runs on the filter's worker thread; only publishResults changes the shown list.
                List<PDFModel> result;
                // An empty query hands back the original list object itself, not a copy.
                if (charString.isEmpty()) {
                    result = pdfModelListOriginal;
                } else {
                    List<PDFModel> filteredList = new ArrayList<>();
                    for (int i = 0; i < pdfModelListOriginal.size(); i++) {
                        PDFModel pdfModel = pdfModelListOriginal.get(i);
                        // The match is a case-insensitive substring test, so "alg" matches "Linear
                        // Algebra".
                        if (pdfModel.getVideoTitle().toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(pdfModel);
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // After an empty query the two fields are the same object again, so later removals
                // reach both at once.
                pdfModelList = (List<PDFModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView, optionButton;
        public TextView subjectNameTextView;
        public Button playButton;
        public ProgressBar progressBar;
        public LinearLayout progressBarContainer;
        public TextView currentDownloadSizeTextView, currentProgressPercentageTextView, totalSizeTextView;
        /** The download this holder shows progress for; 0 when none. */
        public volatile long downloadId;

        /**
         * Each view is looked up once per inflated row so that binds reuse the references. The ids
         * must exist in item_video_downloads.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            subjectNameTextView = itemView.findViewById(R.id.subjectNameTextView);
            playButton = itemView.findViewById(R.id.playButton);
            optionButton = itemView.findViewById(R.id.optionButton);
            progressBar = itemView.findViewById(R.id.progressBar);
            progressBarContainer = itemView.findViewById(R.id.progressBarContainer);
            currentDownloadSizeTextView = itemView.findViewById(R.id.currentDownloadSizeTextView);
            currentProgressPercentageTextView = itemView.findViewById(R.id.currentProgressPercentageTextView);
            totalSizeTextView = itemView.findViewById(R.id.totalSizeTextView);
        }
    }
}
