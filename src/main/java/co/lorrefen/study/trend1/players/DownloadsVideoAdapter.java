/*
 * Lists downloaded and downloading videos from a List<VideoModel>, with title search, playback and
 * deletion. Rows whose downloading state is "0" show a progress bar fed by a background thread
 * that polls DownloadManager for the row's download id; other rows show Play. The holder's
 * volatile downloadId ties each polling thread to the row the holder draws, so rebinding a holder
 * stops stale updates. Deletion goes through the owning fragment's cancelDownloading and removes
 * the model from both lists. getItemCount asks the fragment to show its empty state whenever the
 * count is zero.
 */
package co.lorrefen.study.trend1.players;

import co.lorrefen.study.trend1.service.UserFunction;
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
import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;
import co.lorrefen.study.trend1.menu.VideoModel;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DownloadsVideoAdapter extends RecyclerView.Adapter<DownloadsVideoAdapter.ViewHolder> implements Filterable {

    private Context context;
    private List<VideoModel> videoModelList, videoModelListOriginal;
    private DownloadsVideoFragmentTabView downloadsVideoFragmentTabView;
    DownloadManager manager;

    public DownloadsVideoAdapter(Context context, DownloadsVideoFragmentTabView downloadsVideoFragmentTabView, List<VideoModel> videoModelList) {
        this.context = context;
        this.downloadsVideoFragmentTabView = downloadsVideoFragmentTabView;
        this.videoModelList = videoModelList;
        // The list passed in is held, not copied, so the deletions below change the caller's list.
        // Both fields share that one list until a non-empty filter replaces videoModelList; until
        // then a deletion removes from the same list twice, and the second removal does nothing.
        this.videoModelListOriginal = videoModelList;

        // Obtained once and used by every polling thread this adapter starts.
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_downloads, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        VideoModel videoModel = videoModelList.get(position);
        holder.subjectNameTextView.setText(videoModel.getVideoTitle());

        // State "0" marks an active download. getDownloadId is parsed as a long, and a non-numeric
        // value throws NumberFormatException. Any other state sets downloadId to 0, which also
        // ends a thread still polling for this holder's previous row.
        if (videoModel.getDownloadingState().equals("0")) {
            holder.playButton.setText("Downloading...");
            holder.progressBarContainer.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(100);
            holder.downloadId = Long.parseLong(videoModel.getDownloadId());
            progressBarThread(holder, holder.downloadId);
        } else {
            holder.downloadId = 0;
            holder.playButton.setText("Play");
            holder.progressBarContainer.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(videoModel.getImageURL())) {
            Picasso.get()
                    .load(UserFunction.VIDEO_IMAGE_HOST + videoModel.getImageURL())
                    .placeholder(R.drawable.ic_list_placeholder)
                    .resize(640, 360)
                    .centerCrop()
                    .into(holder.imageView);

        } else {
            Picasso.get().cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);
            // With no image URL, the stale picture is cleared and a grey background is shown.
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
        }

        // Set regardless of download state, so Play opens ExoPlayerActivity even while the label
        // reads "Downloading...".
        holder.playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ExoPlayerActivity.class);
                intent.putExtra("videoId", videoModel.getVideoId());
                intent.putExtra("videoTitle", videoModel.getVideoTitle());
                intent.putExtra("videoImg", videoModel.getImageURL());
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

                downloadPauseButton.setVisibility(View.GONE);
                downloadResumeButton.setVisibility(View.GONE);

                titleTextView.setText(videoModel.getVideoTitle());

                downloadPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                downloadResumeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                downloadDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The confirm dialog appears only when the context is a
                        // DownloadsTabViewActivity; with any other context, tapping delete does
                        // nothing.
                        if (context instanceof DownloadsTabViewActivity) {
                            new AlertDialog.Builder(context)
                                    .setTitle("Alert")
                                    .setMessage("Are you sure want to remove it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The fragment cancels the download before the model
                                            // leaves the lists.
                                            downloadsVideoFragmentTabView.cancelDownloading(videoModel);
                                            // Removes the item from the list currently shown and,
                                            // when a filter is active, from the original list too.
                                            videoModelList.remove(videoModel);
                                            videoModelListOriginal.remove(videoModel);
                                            bottomSheetDialog.dismiss();
                                            // Redrawing calls getItemCount, which triggers the
                                            // empty state if this was the last item.
                                            notifyDataSetChanged();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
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
     * Starts one thread per bind of a downloading row, and none when downloadId is 0 or less. The
     * context must be an Activity, because it is cast for isDestroyed and runOnUiThread.
     */
    private void progressBarThread(ViewHolder holder, long downloadId) {

        if (downloadId > 0) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean downloading = true;
                    // Polls every 300 ms while the holder still shows this download and its screen
                    // is not destroyed, until the status is STATUS_SUCCESSFUL or STATUS_FAILED, the
                    // cursor has no row (for example, after removal), or the thread is interrupted.
                    while (downloading && holder.downloadId == downloadId && !((Activity) context).isDestroyed()) {

                        try {
                            Thread.sleep(300);
                            DownloadManager.Query q = new DownloadManager.Query();
                            q.setFilterById(downloadId);

                            // Queries by this single id. When no row matches, moveToFirst leaves
                            // the cursor on no row, and the first getInt throws
                            // CursorIndexOutOfBoundsException, which ends the loop.
                            Cursor cursor = manager.query(q);
                            cursor.moveToFirst();
                            int bytes_downloaded = cursor.getInt(cursor
                                    .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                            int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                            if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                                downloading = false;
                            }

                            // Percent as a double: 5,000,000 of 20,000,000 bytes gives 25.0, shown
                            // as "25%". Byte counts are read as int.
                            final double dl_progress = (double) bytes_downloaded / bytes_total * 100;

                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A holder rebound to another row meanwhile is left alone.
                                    if (holder.downloadId != downloadId)
                                        return;
                                    holder.progressBar.setProgress((int) dl_progress);
                                    holder.currentDownloadSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_downloaded));
                                    holder.currentProgressPercentageTextView.setText((int) dl_progress+"%");
                                    holder.totalSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_total));
                                }
                            });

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

    /**
     * Reads COLUMN_STATUS from the cursor's current row and maps each DownloadManager status to a
     * message; any other value gets the default text.
     */
    private String statusMessage(Cursor c) {
        String msg;

        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!";
                break;

            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;

            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;

            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;

            case DownloadManager.STATUS_SUCCESSFUL:
                msg = "Download complete!";
                break;

            default:
                msg = "Download is nowhere in sight";
                break;
        }

        return (msg);
    }


    @Override
    public int getItemCount() {

        // A null list counts as zero. A zero count calls showEmpty each time RecyclerView asks,
        // including after a filter that matches nothing.
        int itemCount = videoModelList != null ? videoModelList.size() : 0;
        if (itemCount == 0) {
            downloadsVideoFragmentTabView.showEmpty();
        }
        return itemCount;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // Runs on the filter's worker thread; only publishResults changes the shown list.
                List<VideoModel> result;
                if (charString.isEmpty()) {
                    // Returns the original instance itself, not a copy.
                    result = videoModelListOriginal;
                } else {
                    List<VideoModel> filteredList = new ArrayList<>();
                    for (int i = 0; i < videoModelListOriginal.size(); i++) {
                        VideoModel videoModel = videoModelListOriginal.get(i);
                        // Case-insensitive title match, so "alg" keeps "Algebra Part 1".
                        if (videoModel.getVideoTitle().toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(videoModel);
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread. After a non-empty query, the shown list is a new
                // ArrayList separate from the original.
                videoModelList = (List<VideoModel>) results.values;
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
         * Looks up each row view once so that rebinding reuses them.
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
