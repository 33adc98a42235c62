/*
 * Wraps one ExoPlayer and a PlayerView bound to it, with two lazily created shared instances, one
 * from getSharedInstance and one from getSharedInstanceAds. playStream records the URL in
 * uriString, builds an HLS or progressive source on the constructor's dataSourceFactory, and
 * starts playback. The constructor's listener advances through playList when a stream ends and, on
 * a playback error, replays whatever uriString names. readURLs fetches a text resource as a list
 * of lines.
 */
package co.lorrefen.study.trend1.encypt;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class Exoplayer {

    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private SimpleExoPlayer player;
    PlayerView simpleExoPlayerView;
    /**
     * Built once in the constructor and reused by every playStream call, so all later sources
     * share one user agent and bandwidth meter.
     */
    DefaultDataSourceFactory dataSourceFactory;
    private static Exoplayer mInstance;
    private static Exoplayer mAdsInstance;
    private String TAG = "Exoplayer";

    /**
     * Last URL given to playStream or setUriString; the empty string means no stream has been
     * requested, which playerPlaySwitch and the error handler both check.
     */
    String uriString = "";

    /**
     * A null playList turns off playlist handling in the listener; playlistIndex is the position
     * of the item now playing, and the listener only ever increments it.
     */
    ArrayList<String> playList = null;
    Integer playlistIndex = 0;

    /**
     * Field initialisers run first, so uriString is still empty here and the first source prepared
     * has an empty URI; real media arrives through a later playStream call.
     */
    private Exoplayer(Context context) {
        // SingleTon pattern & create exoplayer instance
        DefaultBandwidthMeter bandwidthMeter = BANDWIDTH_METER;
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();

        // The view is created here rather than inflated, so callers must add
        // getSimpleExoPlayerView() to their own layout to show it.
        simpleExoPlayerView = new PlayerView(context);
        simpleExoPlayerView.setUseController(true);
        simpleExoPlayerView.requestFocus();

        // Bind the player to the view.
        simpleExoPlayerView.setPlayer(player);

        Uri mp4VideoUri =Uri.parse(uriString);

        // Produces DataSource instances through which media data is loaded.
        dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context,
                "exoplayer2example"), bandwidthMeter);

        // Produces Extractor instances for parsing the media data.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                extractorsFactory).createMediaSource(MediaItem.fromUri(mp4VideoUri));

        // Prepare the player with the source.
        player.prepare(videoSource);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Example with three items: item 0 ends, 0 + 1 < 3, so playlistIndex becomes 1 and
                // item 1 starts; when item 2 ends, 2 + 1 == 3 and the next branch runs instead.
                if (playbackState == Player.STATE_ENDED && playList != null && playlistIndex + 1 < playList.size()) {
                    playlistIndex++;
                    // playStream replaces the prepared source; the error handler below
                    // re-prepares whichever stream uriString names.
                    playStream(playList.get(playlistIndex));

                } else if (playbackState == Player.STATE_ENDED && playList != null && playlistIndex + 1 == playList.size()) {
                    // Clearing playWhenReady after the last item makes isPlayerPlaying report
                    // false until playback is started again.
                    player.setPlayWhenReady(false);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Any playback error stops and re-prepares the current stream and resumes, so a
                // stream that keeps failing keeps retrying; the constructor's empty source is not
                // retried.
                player.stop();
                if (!"".equals(uriString)) {
                    playStream(uriString);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });


    }

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context,
     * so the player and view keep the first caller's context.
     */
    public static Exoplayer getSharedInstance(final Context context) {
        if (mInstance == null) {
            mInstance = new Exoplayer(context);
        }
        return mInstance;
    }

    public static Exoplayer getSharedInstanceAds(final Context context) {
        if (mAdsInstance == null) {
            mAdsInstance = new Exoplayer(context);
        }
        return mAdsInstance;
    }

    public PlayerView getSimpleExoPlayerView() {
        return simpleExoPlayerView;
    }

    /**
     * Setting uriString first matters: the error handler retries uriString, so it must name the
     * stream being prepared. prepare swaps in the new source and playWhenReady starts it once
     * enough is buffered.
     */
    public void playStream(String streamUrl) {

        uriString = streamUrl;

        Uri mp4VideoUri =Uri.parse(streamUrl);

        MediaSource videoSource = null;

        // Any URL containing "m3u8" in any case is played as an HLS stream.
        if(uriString.toUpperCase().contains("M3U8")){

            videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(mp4VideoUri));

        }else{

            // Produces Extractor instances for parsing the media data.
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

            // This is the MediaSource representing the media to be played.
            videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                    extractorsFactory).createMediaSource(MediaItem.fromUri(mp4VideoUri));
        }

        player.prepare(videoSource);

        player.setPlayWhenReady(true);

    }

    public void setPlayerVolume(float val) {
        player.setVolume(val);
    }

    /**
     * Only records the URL; nothing is prepared, but playerPlaySwitch and the error retry will act
     * on it.
     */
    public void setUriString(String url) {
        uriString = url;
    }

    public void playerPlaySwitch() {

        // Pause/ Play currently videos
        if(!"".equals(uriString)){
            // Toggles the flag without re-preparing, so it pauses or resumes the source already
            // loaded.
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    /**
     * True pauses, false resumes; the player is kept and can be resumed.
     */
    public void stopPlayer(boolean pause) {

        player.setPlayWhenReady(!pause);
    }

    public void destroyPlayer() {

        // stop halts playback and loading but keeps the player object, so a later playStream can
        // prepare it again.
        player.stop();

    }

    public Boolean isPlayerPlaying(){

        // Reflects the play-when-ready flag, which is also true while buffering, not only while
        // frames advance.
        return player.getPlayWhenReady();

    }

    /**
     * Blocking network read, so on Android it has to run off the main thread. Returns one element
     * per line of the text at url, or null when url is null or anything throws.
     */
    public ArrayList<String> readURLs(String url) {
        URL myURL;
        ArrayList<String> lines = new ArrayList<String>();

        if (url == null)

            return null;

        else {

            try {

                myURL = new URL(url);

                try (BufferedReader in = new BufferedReader(new InputStreamReader(myURL.openStream()))) {

                    String inputLine;

                    while ((inputLine = in.readLine()) != null) {

                        lines.add(inputLine);
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();

                // Any failure, including one partway through reading, yields null rather than the
                // lines read so far, so callers can tell failure from an empty resource.
                return null;
            }
            return lines;

        }
    }

}
