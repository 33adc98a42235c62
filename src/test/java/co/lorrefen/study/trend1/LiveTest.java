/*
 * Drives the live-class flows through Robolectric. The search helper opens Live Classes from the
 * dashboard and narrows its list to one event; tap and tapped then click that row and start the
 * screen it opens. The tests cover the buy dialog for a paid event, and a live event's playback
 * with its quality list and comments. They also check the enter and exit reports that
 * StudyStubServer records, the waiting countdown and its retry for a scheduled event, and the move
 * to login when the same account signs in under another device id.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.stub.StudyStubServer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Live classes list, live player with comments and reports, waiting countdown, device check. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * URL prefix returned by TestHost.start before each test, used to build the expected media
     * addresses.
     */
    private String base;

    @Before
    public void up() {
        base = TestHost.start();
    }

    /** Live Classes screen (from the dashboard) with its list loaded, filtered through the header search to one event. */
    private LiveClassActivity search(String text) {
        LiveClassActivity a = TestHost.click(TestHost.dashboard(), R.id.liveClassButton, LiveClassActivity.class).get();
        RecyclerView rv = TestHost.list(a, R.id.liveClassRecyclerView, 4);
        TestHost.search(a, text);
        // Both counts are awaited: the adapter count drops when the filter publishes, but the
        // child count only after the RecyclerView lays out again, and callers read getChildAt(0).
        TestHost.idleUntil(() -> rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1);
        return a;
    }

    private ExoPlayerLiveActivity open(String eventName) {
        return tap(search(eventName), eventName);
    }

    /** Taps the one listed event and starts the screen it opens. */
    private static ExoPlayerLiveActivity tap(LiveClassActivity list, String eventName) {
        RecyclerView rv = list.findViewById(R.id.liveClassRecyclerView);
        // Confirms that the single filtered row is the requested event before tapping, so a search
        // that matched the wrong event fails here rather than inside the player.
        assertEquals(eventName, ((TextView) rv.getChildAt(0).findViewById(R.id.eventName)).getText().toString());
        return tapped(list).get();
    }

    @Test
    public void listSearchAndBuyDialogForPaidEvent() {
        LiveClassActivity a = search("masterclass");
        RecyclerView rv = a.findViewById(R.id.liveClassRecyclerView);
        rv.getChildAt(0).findViewById(R.id.mainLayout).performClick();
        // Requiring a courseName view makes sure the latest dialog is the buy dialog and not
        // another dialog shown earlier.
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.courseName) != null);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        assertEquals("Physics Crash Course", ((TextView) buy.findViewById(R.id.courseName)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void liveEventPlaysWithQualitiesCommentsAndReports() {
        ExoPlayerLiveActivity a = open("Algebra Live Doubt Class");
        Player p = ((PlayerView) a.findViewById(R.id.exoplayer)).getPlayer();
        TestHost.idleUntil(() -> p.getCurrentMediaItem() != null);
        // Playback starts from the event's -240 stream, built from base.
        assertEquals(base + "/media/ytLiveNow07-240.mp4", p.getCurrentMediaItem().playbackProperties.uri.toString());
        // The waiting layout stays hidden because this event is already live.
        assertEquals(View.GONE, a.findViewById(R.id.waitingBaseTimeRelativeLayout).getVisibility());

        a.findViewById(R.id.quality_button).performClick();
        AlertDialog q = ShadowAlertDialog.getLatestAlertDialog();
        // The quality list has four entries; index 2 is "480p".
        assertEquals(4, q.getListView().getCount());
        assertEquals("480p", q.getListView().getItemAtPosition(2));
        q.dismiss();

        RecyclerView comments = a.findViewById(R.id.commentRecyclerView);
        // Two comments arrive from the server before any are sent here.
        TestHost.idleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.commentLayout).getVisibility());

        EditText edit = a.findViewById(R.id.commentEditText);
        edit.setText("   ");
        a.findViewById(R.id.sendCommentButton).performClick();
        // A whitespace-only message is rejected: the error is set on the field and the comment
        // count stays at 2.
        assertEquals("Please enter message", edit.getError().toString());
        assertEquals(2, comments.getAdapter().getItemCount());

        edit.setText(" Is this on the test? ");
        a.findViewById(R.id.sendCommentButton).performClick();
        // Asserted with no idle after the click, so the comment is added to the local list
        // synchronously; the server later receives it trimmed, as the wait below checks.
        assertEquals(3, comments.getAdapter().getItemCount());
        assertEquals("", edit.getText().toString());
        TestHost.idleUntil(() -> StudyStubServer.comments("2").stream().anyMatch(c -> "Is this on the test?".equals(c.get("message").getAsString())));

        // Opening the screen already recorded an "enter" report; the back press finishes the
        // screen, and the wait covers the "exit" report arriving afterward.
        assertTrue(hasReport("enter"));
        a.onBackPressed();
        TestHost.idleUntil(() -> a.isFinishing() && hasReport("exit"));
    }

    private static boolean hasReport(String action) {
        // Only reports for event id "2" count, the same id whose comments are checked above.
        for (JsonObject w : StudyStubServer.watching())
            if ("2".equals(w.get("eventId").getAsString()) && action.equals(w.get("action").getAsString())) return true;
        return false;
    }

    private static long playbackThreads() {
        // An ExoPlayer runs its work on a thread with this name that ends when the player is
        // released, so the count shows how many players are still unreleased.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().equals("ExoPlayer:Playback")).count();
    }

    @Test
    public void scheduledEventShowsReasonStartTimeAndCountdown() {
        LiveClassActivity list = search("Physics Live: Motion");
        ExoPlayerLiveActivity a = tapped(list).get();
        TextView timer = a.findViewById(R.id.timerTextView);
        TestHost.idleUntil(() -> a.findViewById(R.id.waitingTimeRelativeLayout).getVisibility() == View.VISIBLE && timer.getText().length() > 0);
        assertTrue(((TextView) a.findViewById(R.id.messageTextView)).getText().toString().startsWith("This live event will begin in"));
        TextView start = a.findViewById(R.id.startTimeTextView);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(start.getText().length() > 0);
        // about two hours to go: h:m:s, hours 1 or 2
        assertTrue(timer.getText().toString(), timer.getText().toString().matches("[12]:\\d{1,2}:\\d{1,2}"));

        // the retry a minute later replaces the waiting player, releasing it
        Player waiting = ((PlayerView) a.findViewById(R.id.exoplayer)).getPlayer();
        // Baseline taken while the waiting player is still alive; after the retry, the count must
        // fall back to at most this, showing the old player's thread ended.
        long players = playbackThreads();
        // Advancing the main looper by 61 seconds passes the one-minute retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotSame(waiting, ((PlayerView) a.findViewById(R.id.exoplayer)).getPlayer());
        TestHost.idleUntil(() -> playbackThreads() <= players);

        // once a waiting screen is gone its countdowns stop
        ActivityController<ExoPlayerLiveActivity> left = tapped(list);
        TextView leftTimer = left.get().findViewById(R.id.timerTextView);
        TestHost.idleUntil(() -> leftTimer.getText().length() > 0);
        // The timer text is captured only after destroy, then five seconds of looper time must
        // leave it unchanged.
        left.pause().stop().destroy();
        String shown = leftTimer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(shown, leftTimer.getText().toString());
    }

    /** Taps the one listed event and gives the controller of the screen it opens. */
    private static ActivityController<ExoPlayerLiveActivity> tapped(LiveClassActivity list) {
        list.<RecyclerView>findViewById(R.id.liveClassRecyclerView).getChildAt(0).findViewById(R.id.mainLayout).performClick();
        // The same list can be tapped again, as the countdown test does to open a second waiting
        // screen.
        return TestHost.open(list, ExoPlayerLiveActivity.class);
    }

    @Test
    public void deviceCheckFromLiveScreenSendsUserToLoginWithMessage() throws Exception {
        LiveClassActivity list = search("Algebra Live Doubt Class");
        // Signs the same account in through the API with a different androidId before the tap, so
        // the live screen's device check sees a session belonging to another device.
        TestHost.api("tag", "login", "mobile", TestHost.MOBILE, "password", TestHost.PASSWORD, "androidId", "another-phone");
        ExoPlayerLiveActivity a = tap(list, "Algebra Live Doubt Class");
        TestHost.idleUntil(() -> a.isFinishing());
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity.
        int flags = shadowOf(a).peekNextStartedActivity().getFlags();
        // Masking with both flags ignores any other flags on the intent while still requiring both
        // of these to be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        LoginActivity l = TestHost.open(a, LoginActivity.class).get();
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Your account is logged in on another device. Please login again.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString());
        assertNotNull(l);
    }
}
