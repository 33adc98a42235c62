package co.lorrefen.study.trend1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import co.lorrefen.study.stub.StudyStubServer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    static String base;
    @BeforeClass public static void up() throws Exception {
        base = StudyStubServer.start();
        System.setProperty("youtube.host", base); System.setProperty("vimeo.host", base); System.setProperty("study.host", base);
    }

    static void loop(java.util.function.BooleanSupplier c) throws Exception {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25); }
        assertTrue(c.getAsBoolean());
    }

    @Test public void exo() throws Exception {
        ExoPlayerActivity a = Robolectric.buildActivity(ExoPlayerActivity.class, new Intent().putExtra("videoId", "ytLinear001").putExtra("videoTitle", "T")).setup().get();
        Player p = ((PlayerView) a.findViewById(R.id.exoplayer)).getPlayer();
        loop(() -> p.getCurrentMediaItem() != null);
        assertEquals(base + "/media/ytLinear001-144.mp4", p.getCurrentMediaItem().playbackProperties.uri.toString());
        p.seekTo(5000);
        a.findViewById(R.id.quality_button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, d.getListView().getCount());
        assertEquals("720p", d.getListView().getItemAtPosition(2));
        shadowOf(d).clickOnItem(2);
        loop(() -> true);
        assertEquals(base + "/media/ytLinear001-720.mp4", p.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(5000, p.getCurrentPosition());
    }

    @Test public void vimeo() throws Exception {
        ExoPlayerVimeoActivity a = Robolectric.buildActivity(ExoPlayerVimeoActivity.class, new Intent().putExtra("videoId", "100001")).setup().get();
        Player p = ((PlayerView) a.findViewById(R.id.exoplayer)).getPlayer();
        loop(() -> p.getCurrentMediaItem() != null);
        assertEquals(base + "/media/100001-360.mp4", p.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("Two Variables", ((TextView) a.findViewById(R.id.videoTitle)).getText().toString());
        ExoPlayerVimeoActivity b = Robolectric.buildActivity(ExoPlayerVimeoActivity.class, new Intent().putExtra("videoId", "999")).setup().get();
        loop(() -> ((TextView) b.findViewById(R.id.messageTextView)).getText().length() > 0);
    }

    @Test public void blocked() throws Exception {
        ExoPlayerActivity a = Robolectric.buildActivity(ExoPlayerActivity.class, new Intent().putExtra("videoId", "ytBlocked06")).setup().get();
        loop(() -> ((TextView) a.findViewById(R.id.messageTextView)).getText().toString().equals("This video has been removed by the uploader"));
    }
}
