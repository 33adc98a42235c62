/*
 * Keeps one DbManager, and with it one DatabaseHelper, for the application context it last saw,
 * and forwards each video and PDF call to that helper unchanged. Callers may pass any Context,
 * because only its application context is kept.
 */
package co.lorrefen.study.trend1.framework;

import android.content.Context;

import co.lorrefen.study.trend1.application.DatabaseHelper;
import co.lorrefen.study.trend1.menu.VideoModel;
import co.lorrefen.study.trend1.sqlite.PDFModel;

import java.util.List;

/**
 * One DatabaseHelper per application, reached through getInstance.
 */
public class DbManager {
    private static DbManager instance;
    private final Context appContext;
    private final DatabaseHelper helper;

    private DbManager(Context appContext) {
        this.appContext = appContext;
        this.helper = new DatabaseHelper(appContext);
    }

    /**
     * Synchronized so two threads cannot create rival instances. An activity and a service of the
     * same app get the same instance; a different application context replaces it with a new
     * helper.
     */
    public static synchronized DbManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext)
            instance = new DbManager(appContext);
        return instance;
    }

    public long addVideo(VideoModel videoModel) {
        return helper.addVideo(videoModel);
    }

    public List<VideoModel> getAllVideos() {
        return helper.getAllVideos();
    }

    public VideoModel getVideoDetails(String videoId) {
        return helper.getVideoDetails(videoId);
    }

    public int updateVideoDownloadingState(String downloadId) {
        return helper.updateVideoDownloadingState(downloadId);
    }

    public int removeVideo(String videoId) {
        return helper.removeVideo(videoId);
    }

    public long addPdf(PDFModel pdfModel) {
        return helper.addPdf(pdfModel);
    }

    public List<PDFModel> getAllPdfs() {
        return helper.getAllPdfs();
    }

    public int updatePdfDownloadingState(String downloadId) {
        return helper.updatePdfDownloadingState(downloadId);
    }

    public int removePdf(String videoId) {
        return helper.removePdf(videoId);
    }
}
