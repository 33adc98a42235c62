/*
 * Each Extract call starts a new thread that posts a JSON request, parses the reply into a
 * PlayerResponse with Gson, and then posts a listener call to the main thread. A reply with
 * non-empty formats goes to onExtractionDone. Any other reply, or an exception during fetching or
 * parsing, goes to onExtractionGoesWrong. Call useDefaultLogin before Extract, because fetch reads
 * clientContext on the worker thread.
 */
package co.lorrefen.study.trend1.application;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import co.lorrefen.study.trend1.menu.YTMedia;
import co.lorrefen.study.trend1.menu.YTSubtitles;
import co.lorrefen.study.trend1.players.exo.model.PlayerResponse;
import co.lorrefen.study.trend1.players.exo.model.YoutubeMeta;
import co.lorrefen.study.trend1.sqlite.ExtractorException;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a video's player response from {youtube.host}/youtubei/v1/player off the main thread
 * and answers the listener on the main thread: the streams when the response has any, else the
 * response itself (playability reason, live broadcast details) with the reason as the exception.
 */
public class YoutubeStreamExtractor {

    /**
     * This is read once when the class loads, so the youtube.host property must be set before
     * then. It moves both the player request and WebViewYtPlayerActivity's embed page.
     */
    public static final String HOST = System.getProperty("youtube.host", "https://www.youtube.com");

    public interface ExtractorListner {
        void onExtractionDone(List<YTMedia> adaptiveStream, List<YTMedia> videoStream, List<YTSubtitles> subtitles, YoutubeMeta metaInfo);

        void onExtractionGoesWrong(ExtractorException e, PlayerResponse playerResponse);
    }

    private final ExtractorListner listener;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread calls Extract.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null unless useDefaultLogin ran; while null, the request body carries only videoId.
     */
    private JSONObject clientContext;

    public YoutubeStreamExtractor(ExtractorListner listener) {
        this.listener = listener;
    }

    /**
     * Sends the player's default client with the request instead of an anonymous one.
     */
    public YoutubeStreamExtractor useDefaultLogin() {
        try {
            clientContext = new JSONObject().put("client", new JSONObject()
                    .put("clientName", "ANDROID").put("clientVersion", "16.20").put("hl", "en"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns this so calls can chain, as in new
        // YoutubeStreamExtractor(l).useDefaultLogin().Extract(id).
        return this;
    }

    public void Extract(final String videoId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayerResponse response = null;
                ExtractorException error;
                try {
                    // Gson returns null for an empty reply. getStreamingData then throws, and the
                    // catch below runs with response still null.
                    response = new Gson().fromJson(fetch(videoId), PlayerResponse.class);
                    PlayerResponse.StreamingData streams = response.getStreamingData();
                    if (streams != null && streams.getFormats() != null && !streams.getFormats().isEmpty()) {
                        done(streams, response.getVideoDetails());
                        return;
                    }
                    // The playability reason is used, or "No streams" when the reply has no
                    // playability status; the reason itself may be null.
                    error = new ExtractorException(response.getPlayabilityStatus() != null
                            ? response.getPlayabilityStatus().getReason() : "No streams");
                } catch (Exception e) {
                    // A null exception message becomes the text "null", and response keeps
                    // whatever was parsed before the throw.
                    error = new ExtractorException(String.valueOf(e.getMessage()));
                }
                // The Runnable can capture only effectively final locals, hence these copies.
                final ExtractorException finalError = error;
                final PlayerResponse finalResponse = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onExtractionGoesWrong(finalError, finalResponse);
                    }
                });
            }
        }).start();
    }

    private void done(final PlayerResponse.StreamingData streams, final YoutubeMeta meta) {
        // Null adaptive formats become an empty list. Formats is known to be non-empty here, and
        // subtitles are always an empty list.
        final List<YTMedia> adaptiveStream = streams.getAdaptiveFormats() != null ? streams.getAdaptiveFormats() : new ArrayList<YTMedia>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExtractionDone(adaptiveStream, streams.getFormats(), new ArrayList<YTSubtitles>(), meta);
            }
        });
    }

    private String fetch(String videoId) throws Exception {
        JSONObject body = new JSONObject().put("videoId", videoId);
        if (clientContext != null) body.put("context", clientContext);
        HttpURLConnection connection = (HttpURLConnection) new URL(HOST + "/youtubei/v1/player").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For an HTTP error status this throws an IOException, and Extract reports that
            // exception's message.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies up to 8 KB per read until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }
}
