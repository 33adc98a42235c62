/*
 * Checks the download flows under Robolectric, playing the device's part through the
 * DownloadManager shadow: a test reads the queued request, writes the file to that request's
 * destination and sends the completion broadcast. Results are read through DbManager and through
 * the downloads screen's tab pages, which are found by FragmentPagerAdapter's android:switcher
 * fragment tags. Some tests first seed DbManager rows and empty files with row, then start the
 * dashboard to see which downloads it keeps. Storage permissions and the download shadow are set
 * up before each test.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.framework.DbManager;
import co.lorrefen.study.trend1.menu.DownloadFinishedReceiver;
import co.lorrefen.study.trend1.menu.VideoModel;
import co.lorrefen.study.trend1.players.DownloadsVideoAdapter;
import co.lorrefen.study.trend1.sqlite.PDFModel;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/** Private and public PDF downloads, video download and offline play, expiry at dashboard start. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Server address prefix returned by TestHost.start; the download URLs handed to complete are
     * built from it.
     */
    private String base;
    private Application app;
    /**
     * Shadow of the app's DownloadManager; its requests are looked up by the ids the app stores in
     * DbManager.
     */
    private ShadowDownloadManager downloads;

    @Before
    public void up() {
        base = TestHost.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * The app's private downloads land in ExamStudyDocs under the app's external Downloads
     * directory.
     */
    private File stored(String name) {
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/ExamStudyDocs/" + name);
    }

    /** The device's part of a download: the file lands where asked, then the completion broadcast. */
    private void complete(long id, String url) throws Exception {
        DownloadManager.Request r = downloads.getRequest(id);
        File to = new File(shadowOf(r).getDestination().getPath());
        // The destination folder may not exist yet, so it is created before the file is written.
        to.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(to)) {
            out.write(in.readAllBytes());
        }
        // The file is written and the status set before the broadcast, so the receiver sees a
        // finished download whose file is present.
        shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** The free PDFs screen, reached from the dashboard's free-PDF button after signing in on the launcher screen. */
    private static FreePdfActivity freePdfs() {
        return TestHost.click(TestHost.dashboard(), R.id.pdfButton1, FreePdfActivity.class).get();
    }

    /** The list listId on a once loaded, filtered through the header search to one title; returns its row. */
    private static View filtered(Activity a, int listId, String title) {
        RecyclerView rv = a.findViewById(listId);
        // Waiting for more than one item first means the later wait for exactly one row proves
        // filtering, not a list still loading.
        TestHost.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1);
        TestHost.search(a, title);
        // Both the adapter count and the laid-out children must be one, so getChildAt(0) is the
        // match.
        TestHost.idleUntil(() -> rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1);
        return rv.getChildAt(0);
    }

    private static View page(DownloadsTabViewActivity d, int tab) {
        // FragmentPagerAdapter tags each page fragment with the pager id and position, so this
        // finds a tab's page directly. If that page was never created, getView is called on null.
        return d.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView();
    }

    /** The list of the downloads tab shown, once it holds n rows. */
    private RecyclerView tabList(DownloadsTabViewActivity d, int tab, int n) {
        ViewPager pager = d.findViewById(R.id.viewPager);
        assertEquals(tab, pager.getCurrentItem());
        View page = page(d, tab);
        RecyclerView rv = page.findViewById(R.id.downloadsRecyclerView);
        // Waits until both the adapter's item count and the laid-out rows equal n, so rows can be
        // read by index.
        TestHost.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n && rv.getChildCount() == n);
        return rv;
    }

    @Test
    public void privatePdfDownloadsOpensOfflineAndDeletes() throws Exception {
        FreePdfActivity free = freePdfs();
        filtered(free, R.id.freePdfRecyclerView, "Linear Equations").findViewById(R.id.downloadPdfRelativeLayout).performClick();
        DownloadsTabViewActivity d = TestHost.open(free, DownloadsTabViewActivity.class).get();

        // A private PDF download opens the downloads screen on tab 1, where the row reads
        // Downloading... and exactly one request is queued.
        RecyclerView rv = tabList(d, 1, 1);
        assertEquals("Downloading...", ((Button) rv.getChildAt(0).findViewById(R.id.playButton)).getText().toString());
        assertEquals(1, downloads.getRequestCount());
        // The private copy takes the PDF's file name with .pdf.mp3 appended. Its download id is
        // read back from the DbManager row.
        File file = stored("linear-notes.pdf.mp3");
        long id = Long.parseLong(DbManager.getInstance(app).getAllPdfs().get(0).getDownloadId());
        assertEquals(file.getPath(), shadowOf(downloads.getRequest(id)).getDestination().getPath());

        complete(id, base + "/adminImage/pdfFile/linear-notes.pdf");
        // After completion the row's button reads Open and the DbManager state is 1.
        TestHost.idleUntil(() -> rv.getChildCount() == 1 && ((Button) rv.getChildAt(0).findViewById(R.id.playButton)).getText().toString().equals("Open"));
        assertEquals("1", DbManager.getInstance(app).getAllPdfs().get(0).getDownloadingState());

        rv.getChildAt(0).findViewById(R.id.playButton).performClick();
        PDF_View pdf = TestHost.open(d, PDF_View.class).get();
        TestHost.idleUntil(() -> "(1/3)".contentEquals(pdf.getSupportActionBar().getTitle()));

        // Deleting goes through the row's bottom sheet and a confirmation. Afterwards the list,
        // the DbManager rows and the file are all gone, and the page shows its empty message.
        rv.getChildAt(0).findViewById(R.id.optionButton).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.downloadDeleteButton).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(DbManager.getInstance(app).getAllPdfs().isEmpty());
        assertFalse(file.exists());
        View page = page(d, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.resultNotFoundLinearLayout).getVisibility());
        assertEquals("No download content found!", ((TextView) page.findViewById(R.id.resultNotFoundTextView)).getText().toString());
    }

    @Test
    public void downloadsAreKeptPerSignedInUser() throws Exception {
        FreePdfActivity free = freePdfs();
        filtered(free, R.id.freePdfRecyclerView, "Linear Equations").findViewById(R.id.downloadPdfRelativeLayout).performClick();
        DownloadsTabViewActivity d = TestHost.open(free, DownloadsTabViewActivity.class).get();
        tabList(d, 1, 1);

        // Another user, registered through the server, signs in here after logout from the drawer.
        String mobile = "9123400001";
        // The second account is created through the server API alone: an OTP request, then
        // registration with that OTP and TestHost's device id.
        TestHost.api("tag", "resisterOTP", "mobile", mobile);
        assertTrue(TestHost.api("tag", "resister", "name", "Ravi Kumar", "mobile", mobile, "password", "pass1234",
                "otp", TestHost.lastOtp(mobile), "androidId", TestHost.DEVICE).getBoolean("success"));
        d.findViewById(R.id.logoutButton).performClick();
        DashboardActivity other = TestHost.dashboard(TestHost.open(d, LoginActivity.class).get(), mobile, "pass1234");
        TestHost.menu(other, "Downloads");
        DownloadsTabViewActivity theirs = TestHost.open(other, DownloadsTabViewActivity.class).get();
        ((TabLayout) theirs.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertEquals(1, ((ViewPager) theirs.findViewById(R.id.viewPager)).getCurrentItem());
        View page = page(theirs, 1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.resultNotFoundLinearLayout).getVisibility());
        assertEquals("No download content found!", ((TextView) page.findViewById(R.id.resultNotFoundTextView)).getText().toString());
    }

    @Test
    public void publicPdfGoesToDownloadManagerForPublicDownloads() {
        FreePdfActivity free = freePdfs();
        // A public PDF starts no screen. It queues one request for the server file, titled with
        // the PDF's name plus .pdf and saved in the public Downloads directory.
        filtered(free, R.id.freePdfRecyclerView, "Newton").findViewById(R.id.downloadPdfRelativeLayout).performClick();
        assertNull(shadowOf(free).getNextStartedActivity());
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request r = downloads.getRequest(0);
        assertEquals(base + "/adminImage/pdfFile/newton-notes.pdf", shadowOf(r).getUri().toString());
        assertEquals("Newton's Laws Notes.pdf", shadowOf(r).getTitle().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Newton's Laws Notes.pdf").getPath(),
                shadowOf(r).getDestination().getPath());
    }

    @Test
    public void videoDownloadFromPlayerIsListedAndPlaysOffline() throws Exception {
        // Free Videos -> the YouTube row -> "Select Player" -> ExoPlayer
        Activity videos = TestHost.click(TestHost.dashboard(), R.id.videoButton1, FreeVideoActivity.class).get();
        filtered(videos, R.id.freeVideoRecyclerView, "intro").findViewById(R.id.mainLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ExoPlayerActivity player = TestHost.open(videos, ExoPlayerActivity.class).get();
        Player p = ((PlayerView) player.findViewById(R.id.exoplayer)).getPlayer();
        TestHost.idleUntil(() -> p.getCurrentMediaItem() != null);
        // the device's download ids start above 0 (0 is never polled)
        ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse(base + "/earlier")));
        player.findViewById(R.id.downloadButton).performClick();
        DownloadsTabViewActivity d = TestHost.open(player, DownloadsTabViewActivity.class).get();

        RecyclerView rv = tabList(d, 0, 1);
        assertEquals("Downloading...", ((Button) rv.getChildAt(0).findViewById(R.id.playButton)).getText().toString());
        // The request id comes from the video's DbManager row, and the request fetches
        // ytLinear001-144.mp4 from the server.
        long id = Long.parseLong(DbManager.getInstance(app).getAllVideos().get(0).getDownloadId());
        assertEquals(base + "/media/ytLinear001-144.mp4", shadowOf(downloads.getRequest(id)).getUri().toString());
        // the row's progress is polled until the download fails
        TestHost.idleUntil(DownloadsTest::polling);
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        TestHost.idleUntil(() -> !polling());

        // Completing the same id afterwards still turns the button to Play. Offline play then
        // loads the stored copy, named after the video id with .doc, as a file URI.
        complete(id, base + "/media/ytLinear001-144.mp4");
        TestHost.idleUntil(() -> rv.getChildCount() == 1 && ((Button) rv.getChildAt(0).findViewById(R.id.playButton)).getText().toString().equals("Play"));
        rv.getChildAt(0).findViewById(R.id.playButton).performClick();
        ExoPlayerActivity offline = TestHost.open(d, ExoPlayerActivity.class).get();
        Player q = ((PlayerView) offline.findViewById(R.id.exoplayer)).getPlayer();
        TestHost.idleUntil(() -> q.getCurrentMediaItem() != null);
        assertEquals("file://" + stored("ytLinear001.doc").getPath(), q.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    private static boolean polling() {
        return TestHost.running(DownloadsVideoAdapter.class);
    }

    /**
     * Counts every registered receiver that is a DownloadFinishedReceiver, whoever registered it.
     */
    private long receivers() {
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.getBroadcastReceiver() instanceof DownloadFinishedReceiver).count();
    }

    @Test
    public void recreatedDownloadsScreenKeepsOneReceiverPerTabAndSearchesTheTabShown() throws Exception {
        // Two finished video rows with empty files are seeded for the signed-in user before the
        // dashboard starts.
        row(false, "ytLinear001", "Intro to Linear Equations", stored("ytLinear001.doc"));
        row(false, "ytQuadra002", "Quadratic Formula", stored("ytQuadra002.doc"));
        DashboardActivity dashboard = TestHost.dashboard();
        TestHost.menu(dashboard, "Downloads");
        ActivityController<DownloadsTabViewActivity> dc = TestHost.open(dashboard, DownloadsTabViewActivity.class);
        tabList(dc.get(), 0, 2);
        // Two receivers are registered while the rows show. After recreate the count is still two,
        // so the old screen's receivers are gone, and the search filters the video tab now shown.
        assertEquals(2, receivers());

        dc.recreate();
        tabList(dc.get(), 0, 2);
        assertEquals(2, receivers());
        TestHost.search(dc.get(), "quadratic");
        tabList(dc.get(), 0, 1);
    }

    /**
     * Seeds one DbManager row for TestHost's user, a PDFModel or a VideoModel, with download id 0.
     * Its state is 1, the state a completed download reached in the PDF test. It then creates an
     * empty file at the given path.
     */
    private static void row(boolean pdf, String id, String title, File file) throws Exception {
        if (pdf) {
            PDFModel m = new PDFModel();
            m.setVideoId(id); m.setVideoTitle(title); m.setUserId(TestHost.USER_ID); m.setDownloadId("0"); m.setDownloadingState("1");
            DbManager.getInstance(RuntimeEnvironment.getApplication()).addPdf(m);
        } else {
            VideoModel m = new VideoModel();
            m.setVideoId(id); m.setVideoTitle(title); m.setUserId(TestHost.USER_ID); m.setDownloadId("0"); m.setDownloadingState("1");
            DbManager.getInstance(RuntimeEnvironment.getApplication()).addVideo(m);
        }
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
    }

    private static Dialog expiredDialog() {
        // Returns the first shown dialog holding the PDF content layout, or null when there is
        // none.
        for (Dialog g : ShadowDialog.getShownDialogs())
            if (g.findViewById(R.id.pdfContentLayout) != null) return g;
        return null;
    }

    @Test
    public void expiredDownloadsRemovedAtDashboardStartWithDialog() throws Exception {
        // Of the four seeded rows, the notes mark course 3's PDF and video as expired, the other
        // PDF as free and the other video's course as bought.
        row(true, "hydrocarbons.pdf", "Hydrocarbons Notes", stored("hydrocarbons.pdf.mp3"));   // course 3: purchase expired
        row(true, "linear-notes.pdf", "Linear Equations Notes", stored("linear-notes.pdf.mp3")); // free
        row(false, "ytAlkane005", "Alkanes", stored("ytAlkane005.doc"));                     // course 3
        row(false, "ytQuadra002", "Quadratic Formula", stored("ytQuadra002.doc"));           // course 1: bought

        // LoginActivity (the launcher screen) never forwards a signed-in user, so each start signs in there.
        TestHost.dashboard();
        // The first dashboard start deletes the two expired rows and their files and lists them by
        // title, one PDF and one video, in a dialog. The free PDF and the bought video stay.
        TestHost.idleUntil(() -> expiredDialog() != null);
        Dialog dialog = expiredDialog();
        LinearLayout pdfs = dialog.findViewById(R.id.pdfContentLayout), videos = dialog.findViewById(R.id.videoContentLayout);
        assertEquals(1, pdfs.getChildCount());
        assertEquals("Hydrocarbons Notes", ((TextView) pdfs.getChildAt(0).findViewById(R.id.pdfNameTextView)).getText().toString());
        assertEquals(1, videos.getChildCount());
        assertEquals("Alkanes", ((TextView) videos.getChildAt(0).findViewById(R.id.pdfNameTextView)).getText().toString());
        assertFalse(stored("hydrocarbons.pdf.mp3").exists());
        assertFalse(stored("ytAlkane005.doc").exists());
        assertTrue(stored("linear-notes.pdf.mp3").exists());
        assertEquals(1, DbManager.getInstance(app).getAllPdfs().size());
        assertEquals("ytQuadra002", DbManager.getInstance(app).getAllVideos().get(0).getVideoId());
        dialog.findViewById(R.id.closeButton).performClick();

        // Everything left is still usable: a new start shows no dialog and removes nothing.
        ShadowDialog.reset();
        Activity again = TestHost.dashboard();
        // Nothing can be awaited when no dialog should appear, so the test idles 1.5 real seconds
        // before checking that both lists still hold one row each.
        long until = System.currentTimeMillis() + 1500;
        TestHost.idleUntil(() -> System.currentTimeMillis() > until);
        assertNull(expiredDialog());
        assertEquals(1, DbManager.getInstance(again).getAllPdfs().size());
        assertEquals(1, DbManager.getInstance(again).getAllVideos().size());
    }
}
