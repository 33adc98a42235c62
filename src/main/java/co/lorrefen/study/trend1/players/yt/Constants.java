package co.lorrefen.study.trend1.players.yt;

/**
 * Intent extra keys.
 */
public final class Constants {

    // Key for passing a YouTube video ID
    public static final String EXTRA_VIDEO_YOUTUBE_ID = Constants.class.getPackage().getName()
            + ".extra_video_youtube_id";
    // Key for passing a custom theme preference
    public static final String EXTRA_USE_CUSTOM_THEME = Constants.class.getPackage().getName()
            + ".extra_use_custom_theme";
}
