package co.lorrefen.study.trend1.menu;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.lorrefen.study.trend1.framework.DbManager;

/**
 * On a finished download, marks the row with that download id done in the "VIDEO" or "PDF" table
 * and runs the callback.
 */
public class DownloadFinishedReceiver extends BroadcastReceiver {
    private String type;
    private Runnable callback;

    public DownloadFinishedReceiver(String type, Runnable callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String downloadId = String.valueOf(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        if ("VIDEO".equals(type))
            DbManager.getInstance(context).updateVideoDownloadingState(downloadId);
        else
            DbManager.getInstance(context).updatePdfDownloadingState(downloadId);
        callback.run();
    }
}
