package co.lorrefen.study.trend1;

/**
 * Plays a live class's event video: the Vimeo id in the videoLink extra, in the Vimeo player.
 */
public class PlayEventVideoActivity extends ExoPlayerVimeoActivity {

    @Override
    protected void loadVideo(String videoId) {
        super.loadVideo(getIntent().getStringExtra("videoLink"));
    }
}
