/*
 * Plays videos reached from the dashboard's free video and live class lists. tapRow opens a list,
 * waits for more than one row, searches it down to exactly one and taps it; youtube also answers
 * the "Select Player" alert. player waits for a media item and uri reads its address, which the
 * tests compare with paths under base. The tests cover ExoPlayer quality switching that keeps the
 * position, the download intent, and playing a downloaded file. They also cover the WebView embed
 * page, a video without streams, Vimeo and event videos, an unknown id, and the shared Exoplayer
 * reporting errors for a stream it cannot play.
 */
package co.lorrefen.study.trend1;

import static co.lorrefen.study.trend1.TestHost.dashboard;
import static co.lorrefen.study.trend1.TestHost.open;
import static co.lorrefen.study.trend1.TestHost.search;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.encypt.Exoplayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Video rows -> YouTube (ExoPlayer with quality choice, WebView), Vimeo and event players. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * URL prefix from TestHost.start, set before each test.
     */
    String base;

    @Before
    public void up() {
        base = TestHost.start();
    }

    /** Signs in on the launcher's login screen, opens the dashboard's list (button, list id), searches it and taps its one row. */
    private Activity tapRow(int button, int listId, String query) {
        Activity dashboard = dashboard();
        dashboard.findViewById(button).performClick();
        Activity list = open(dashboard);
        RecyclerView rv = list.findViewById(listId);
        // More than one row is required, so the drop to exactly one below comes from the search
        // and not from a list that held one row to begin with.
        TestHost.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1);
        search(list, query);
        // A bound holder at position 0 is needed too, since its itemView is clicked next.
        TestHost.idleUntil(() -> rv.getAdapter().getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout).performClick();
        return list;
    }

    /** Taps a free YouTube video and picks the player (0 WebView, 1 ExoPlayer). */
    private Activity youtube(String query, int choice) {
        Activity list = tapRow(R.id.videoButton1, R.id.freeVideoRecyclerView, query);
        AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Player", shadowOf(select).getTitle().toString());
        shadowOf(select).clickOnItem(choice);
        return open(list);
    }

    private static Player player(Activity a) {
        Player p = ((PlayerView) a.findViewById(R.id.exoplayer)).getPlayer();
        // Waiting until a media item is set means uri never reads a null item.
        TestHost.idleUntil(() -> p.getCurrentMediaItem() != null);
        return p;
    }

    private static String uri(Player p) {
        return p.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void exoPlayerPlaysTheExtractedStreamSwitchesQualityAndDownloads() throws Exception {
        Activity exo = youtube("intro", 1);
        assertEquals(ExoPlayerActivity.class, exo.getClass());
        Player p = player(exo);
        // Playback starts from the -144 variant.
        assertEquals(base + "/media/ytLinear001-144.mp4", uri(p));
        // Seeking to 5000 ms before the switch lets the checks after it show that the 720p stream,
        // item 2 in the list, keeps the position.
        p.seekTo(5000);
        exo.findViewById(R.id.quality_button).performClick();
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("144p 360p 720p", String.join(" ", shadowOf(quality).getItems()[0], shadowOf(quality).getItems()[1], shadowOf(quality).getItems()[2]));
        shadowOf(quality).clickOnItem(2);
        assertEquals(base + "/media/ytLinear001-720.mp4", uri(p));
        assertEquals(5000, p.getCurrentPosition());

        // The download screen receives the stream currently playing, which is the 720p address
        // after the switch.
        exo.findViewById(R.id.downloadButton).performClick();
        Intent download = shadowOf(exo).getNextStartedActivity();
        assertEquals(DownloadsTabViewActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("VIDEO", download.getStringExtra("downloadType"));
        assertEquals(base + "/media/ytLinear001-720.mp4", download.getStringExtra("videoStreamURL"));
        assertEquals("ytLinear001", download.getStringExtra("videoId"));
        assertEquals("Intro to Linear Equations", download.getStringExtra("videoTitle"));

        // once downloaded, the same row plays the file
        File file = new File(exo.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ExamStudyDocs/ytLinear001.doc");
        // Creates an empty file named after the video id under the external Downloads directory's
        // ExamStudyDocs folder; reopening the same row must then play this file's URI instead of
        // the stream.
        file.getParentFile().mkdirs();
        file.createNewFile();
        assertEquals(Uri.fromFile(file).toString(), uri(player(youtube("intro", 1))));
    }

    @Test
    public void webViewPlayerLoadsTheEmbedPage() {
        WebView web = youtube("intro", 0).findViewById(R.id.webView);
        // The embed address is base plus "/embed/" and the video id.
        assertEquals(base + "/embed/ytLinear001", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void youtubeVideoWithoutStreamsShowsItsReason() {
        // This row has no streams, so the player screen shows the reason text instead.
        Activity exo = youtube("withdrawn", 1);
        TextView message = exo.findViewById(R.id.messageTextView);
        TestHost.idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("This video has been removed by the uploader", message.getText().toString());
    }

    @Test
    public void vimeoAndEventVideosPlayTheConfigStreamUnknownIdShowsAMessage() {
        // A Vimeo row opens its player directly, with no Select Player alert, so open is called on
        // the list itself.
        Activity vimeo = open(tapRow(R.id.videoButton1, R.id.freeVideoRecyclerView, "january"));
        assertEquals(ExoPlayerVimeoActivity.class, vimeo.getClass());
        assertEquals(base + "/media/100003-240.mp4", uri(player(vimeo)));
        assertEquals("January Current Affairs", ((TextView) vimeo.findViewById(R.id.videoTitle)).getText().toString());

        Activity event = open(tapRow(R.id.liveClassButton, R.id.liveClassRecyclerView, "orientation"));
        assertEquals(PlayEventVideoActivity.class, event.getClass());
        assertEquals(base + "/media/100004-360.mp4", uri(player(event)));
        assertEquals("Orientation Session", ((TextView) event.findViewById(R.id.videoTitle)).getText().toString());

        // Built directly with only a videoId extra for an id that nothing lists; the screen shows
        // a message and its player is left without a media item.
        Activity unknown = Robolectric.buildActivity(ExoPlayerVimeoActivity.class, new Intent().putExtra("videoId", "999999")).setup().get();
        TextView message = unknown.findViewById(R.id.messageTextView);
        TestHost.idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Can't play this video", message.getText().toString());
        assertEquals(null, ((PlayerView) unknown.findViewById(R.id.exoplayer)).getPlayer().getCurrentMediaItem());
    }

    @Test
    public void sharedPlayerPlaysHlsAndRetriesTheStreamItPlays() {
        // The shared instance is taken from the application context, not from any test activity.
        Exoplayer exo = Exoplayer.getSharedInstance(RuntimeEnvironment.getApplication());
        Player p = exo.getSimpleExoPlayerView().getPlayer();
        List<String> retried = new ArrayList<>();
        // Each error records the URI current at that moment, so the wait below ends once an error
        // has occurred while the HLS address was playing.
        p.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                retried.add(uri(p));
            }
        });
        String hls = base + "/media/ytLinear001-144.m3u8"; // not a playlist: each load fails
        exo.playStream(hls);
        TestHost.idleUntil(() -> retried.contains(hls));
        // The shared instance's URI is cleared and its player destroyed before the test ends.
        exo.setUriString("");
        exo.destroyPlayer();
    }
}
