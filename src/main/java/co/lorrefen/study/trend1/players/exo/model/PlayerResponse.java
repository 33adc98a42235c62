/*
 * Models the parsed player response: Gson fills the private fields by reflection from JSON keys of
 * the same name, and the getters only hand them back. Nothing here sets a default, so any key
 * absent from the JSON leaves its field null. Callers must check each level before going deeper,
 * e.g. getMicroformat() before getPlayerMicroformatRenderer() before getLiveBroadcastDetails().
 */
package co.lorrefen.study.trend1.players.exo.model;

import java.util.List;

import co.lorrefen.study.trend1.menu.YTMedia;

/**
 * A YouTube player response (youtubei/v1/player), read with Gson.
 */
public class PlayerResponse {
    private PlayabilityStatus playabilityStatus;
    private StreamingData streamingData;
    private YoutubeMeta videoDetails;
    private Microformat microformat;

    public PlayabilityStatus getPlayabilityStatus() {
        return playabilityStatus;
    }

    public StreamingData getStreamingData() {
        return streamingData;
    }

    public YoutubeMeta getVideoDetails() {
        return videoDetails;
    }

    public Microformat getMicroformat() {
        return microformat;
    }

    /**
     * Only the reason text is mapped; Gson skips any other playability keys in the JSON.
     */
    public static class PlayabilityStatus {
        private String reason;

        public String getReason() {
            return reason;
        }
    }

    /**
     * Both lists are read as YTMedia items, and either is null when its key is missing.
     */
    public static class StreamingData {
        private List<YTMedia> formats;
        private List<YTMedia> adaptiveFormats;

        public List<YTMedia> getFormats() {
            return formats;
        }

        public List<YTMedia> getAdaptiveFormats() {
            return adaptiveFormats;
        }
    }

    public static class Microformat {
        private PlayerMicroformatRenderer playerMicroformatRenderer;

        public PlayerMicroformatRenderer getPlayerMicroformatRenderer() {
            return playerMicroformatRenderer;
        }
    }

    public static class PlayerMicroformatRenderer {
        private LiveBroadcastDetails liveBroadcastDetails;

        public LiveBroadcastDetails getLiveBroadcastDetails() {
            return liveBroadcastDetails;
        }
    }
}
