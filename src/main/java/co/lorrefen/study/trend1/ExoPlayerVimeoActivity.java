/*
 * Swaps the YouTube source for a Vimeo config request sent through Volley. Each progressive file
 * in the reply becomes a YTMedia with its quality label, height and URL, and the list goes to the
 * parent's playStreams. Sorting, the quality dialog and position keeping therefore work as for
 * YouTube. Any failure ends in showMessage.
 */
package co.lorrefen.study.trend1;

import android.view.View;

import co.lorrefen.study.trend1.menu.YTMedia;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a Vimeo video in ExoPlayerActivity's player: reads {vimeo.host}/video/{id}/config, shows
 * its title and plays its progressive streams, with the same quality choice.
 */
public class ExoPlayerVimeoActivity extends ExoPlayerActivity {

    /**
     * Read once when the class loads; without the property the public Vimeo player host is used.
     */
    private static final String HOST = System.getProperty("vimeo.host", "https://player.vimeo.com");

    @Override
    protected void loadVideo(String videoId) {
        // Vimeo videos get no download button.
        findViewById(R.id.downloadButton).setVisibility(View.GONE);
        // For videoId 12345 the request goes to HOST + "/video/12345/config".
        Volley.newRequestQueue(this).add(new JsonObjectRequest(HOST + "/video/" + videoId + "/config", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    videoTitle.setText(response.getJSONObject("video").getString("title"));
                    // The streams sit under request.files.progressive in the config reply.
                    JSONArray files = response.getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
                    List<YTMedia> streams = new ArrayList<>();
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject file = files.getJSONObject(i);
                        YTMedia media = new YTMedia();
                        media.setQualityLabel(file.getString("quality"));
                        media.setHeight(file.getInt("height"));
                        media.setUrl(file.getString("url"));
                        streams.add(media);
                    }
                    playStreams(streams);
                } catch (JSONException e) {
                    // One missing key, even a single file without a height, stops the whole list,
                    // and nothing plays.
                    showMessage("Can't play this video");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures show the same message as a malformed reply.
                showMessage("Can't play this video");
            }
        }));
    }
}
