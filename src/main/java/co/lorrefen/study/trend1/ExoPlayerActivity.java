/*
 * Builds one ExoPlayer, binds it to the view, then loadVideo finds a source for the videoId extra:
 * a file already in the app's downloads folder, or the video streams from YoutubeStreamExtractor.
 * playStreams adds the streams to videoUrlList, sorts them with SortByHeight and plays the first.
 * The quality dialog lists that same list, and changeTrack records each URL it plays so the
 * download button can pass it on. Subclasses override loadVideo and report through playStreams or
 * showMessage. The player is paused in onPause and released in onDestroy.
 */
package co.lorrefen.study.trend1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import co.lorrefen.study.trend1.adapter.SortByHeight;
import co.lorrefen.study.trend1.application.YoutubeStreamExtractor;
import co.lorrefen.study.trend1.menu.YTMedia;
import co.lorrefen.study.trend1.menu.YTSubtitles;
import co.lorrefen.study.trend1.players.exo.model.PlayerResponse;
import co.lorrefen.study.trend1.players.exo.model.YoutubeMeta;
import co.lorrefen.study.trend1.sqlite.ExtractorException;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a course video: the downloaded copy of videoId when there is one, else the streams
 * extracted from YouTube, lowest first, with a quality choice that keeps the position. The
 * download button hands the stream being played to the Downloads screen.
 */
public class ExoPlayerActivity extends BaseActivity {

    /**
     * Protected so that subclasses reach the same player and title view.
     */
    protected SimpleExoPlayer player;
    protected TextView videoTitle;
    private TextView messageTextView;
    /**
     * Each playStreams call adds to this list and nothing clears it; the quality dialog relies on
     * its order.
     */
    private final List<YTMedia> videoUrlList = new ArrayList<>();
    /**
     * Last URL given to changeTrack; stays null until the first track is set.
     */
    private String videoStreamURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        // The player is built before any source is set, so loadVideo can feed it at once.
        player = new SimpleExoPlayer.Builder(this).build();
        ((PlayerView) findViewById(R.id.exoplayer)).setPlayer(player);
        videoTitle = findViewById(R.id.videoTitle);
        messageTextView = findViewById(R.id.messageTextView);
        videoTitle.setText(getIntent().getStringExtra("videoTitle"));
        findViewById(R.id.quality_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoQualityDialog();
            }
        });
        findViewById(R.id.downloadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                // Tab index 0 is the Videos tab on the Downloads screen.
                intent.putExtra("downloadType", "VIDEO");
                intent.putExtra("videoStreamURL", videoStreamURL);
                intent.putExtra("videoTitle", getIntent().getStringExtra("videoTitle"));
                intent.putExtra("videoId", getIntent().getStringExtra("videoId"));
                intent.putExtra("videoImg", getIntent().getStringExtra("videoImg"));
                intent.putExtra("selectedTab", 0);
                startActivity(intent);
            }
        });
        // Called last so that views and listeners exist before a subclass's loadVideo touches
        // them.
        loadVideo(getIntent().getStringExtra("videoId"));
    }

    protected void loadVideo(String videoId) {
        // Same folder and name the Downloads screen writes the video to.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ExamStudyDocs/" + videoId + ".doc");
        // A local file skips extraction, so videoUrlList stays empty and the quality button does
        // nothing.
        if (file.exists()) {
            changeTrack(Uri.fromFile(file).toString());
            return;
        }
        new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
            @Override
            public void onExtractionDone(List<YTMedia> adaptiveStream, List<YTMedia> videoStream, List<YTSubtitles> subtitles, YoutubeMeta metaInfo) {
                // Only the video streams are used; the adaptive streams, subtitles and meta info
                // are ignored.
                playStreams(videoStream);
            }

            @Override
            public void onExtractionGoesWrong(ExtractorException e, PlayerResponse playerResponse) {
                showMessage(e.getMessage());
            }
        }).useDefaultLogin().Extract(videoId);
    }

    /**
     * The list must hold at least one stream, because element 0 is played right after sorting.
     */
    protected void playStreams(List<YTMedia> streams) {
        videoUrlList.addAll(streams);
        // Sorting fixes both which stream plays first and the order of the labels in the quality
        // dialog.
        Collections.sort(videoUrlList, new SortByHeight());
        changeTrack(videoUrlList.get(0).getUrl());
    }

    protected void showMessage(String message) {
        messageTextView.setText(message);
        messageTextView.setVisibility(View.VISIBLE);
    }

    private void videoQualityDialog() {
        // Nothing to choose from before streams arrive, or when a downloaded file is playing.
        if (videoUrlList.size() == 0)
            return;
        // Labels keep the list's order, so the dialog's index "which" points at the matching
        // stream.
        String[] qualityLabels = new String[videoUrlList.size()];
        for (int x = 0; x < videoUrlList.size(); x++) {
            qualityLabels[x] = videoUrlList.get(x).getQualityLabel();
        }
        new AlertDialog.Builder(this)
                .setTitle("Video Quality")
                .setItems(qualityLabels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeTrack(videoUrlList.get(which).getUrl());
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Plays videoUrl from the current position (0 for the first stream).
     */
    private void changeTrack(String videoUrl) {
        videoStreamURL = videoUrl;
        player.setMediaItem(MediaItem.fromUri(videoUrl), player.getCurrentPosition());
        // setMediaItem replaces the previous item; prepare must follow it before the new URL can
        // play.
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses instead of stopping, so the loaded media and its position are kept.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player must not be used again.
        player.release();
    }
}
