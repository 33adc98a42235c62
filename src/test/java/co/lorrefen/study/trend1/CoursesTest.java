/*
 * Walks the course screens under Robolectric from a signed-in dashboard: each tap opens the next
 * screen, whose lists are checked for row counts, row texts, prices and the effect of the header
 * search. Most steps go through TestHost helpers. base, the address returned by start, prefixes
 * the server files that the PDF tests load. The dashboard test also drives its activity controller
 * through destroy and compares the live Timer- thread count before and after. The locked-video
 * step follows a plan choice into the payment screen's extras.
 */
package co.lorrefen.study.trend1;

import static co.lorrefen.study.trend1.TestHost.click;
import static co.lorrefen.study.trend1.TestHost.dashboard;
import static co.lorrefen.study.trend1.TestHost.dialogWith;
import static co.lorrefen.study.trend1.TestHost.list;
import static co.lorrefen.study.trend1.TestHost.open;
import static co.lorrefen.study.trend1.TestHost.row;
import static co.lorrefen.study.trend1.TestHost.search;
import static co.lorrefen.study.trend1.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TableLayout;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.players.exo.VideoPdfFragmentAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Dashboard, course lists, course -> categories -> subjects -> tabs, free lists, PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    String base;

    @Before
    public void up() {
        base = TestHost.start();
    }

    /**
     * Counts live threads named with the Timer- prefix that java.util.Timer gives its threads, so
     * a timer left running after destroy keeps the count from dropping.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void dashboardBannersLatestButtonsQrAndBack() {
        // The controller is kept, not just the activity, so the test can pause, stop and destroy
        // it at the end.
        ActivityController<DashboardActivity> dc = TestHost.dashboardController(
                Robolectric.buildActivity(LoginActivity.class).setup().get(), TestHost.MOBILE, TestHost.PASSWORD);
        DashboardActivity d = dc.get();
        ViewPager pager = d.findViewById(R.id.viewPager);
        // Both banner pages must exist before they are clicked and before the thread count is
        // taken.
        TestHost.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
        long timers = timerThreads(); // the banner slider's among them
        list(d, R.id.latestCourseRecyclerView, 4);

        // banner 1 is a bought course (its playlist, every tag), banner 2 is not (the buy dialog)
        for (int i = 0; i < pager.getChildCount(); i++) pager.getChildAt(i).performClick();
        // Only the first banner starts an activity; the second opens the buy dialog, which is read
        // here by its course name.
        Intent playList = shadowOf(d).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), playList.getComponent().getClassName());
        assertEquals("1", playList.getStringExtra("courseId"));
        assertEquals("0", playList.getStringExtra("tagId"));
        assertEquals("Physics Crash Course", text(dialogWith(R.id.buyButton).getWindow().getDecorView(), R.id.courseName));

        // Each pair is a dashboard button and the screen it must start. Because
        // getNextStartedActivity takes the start out of the queue, each check sees only its own
        // click's start.
        Object[][] buttons = {{R.id.videoButton1, FreeVideoActivity.class}, {R.id.pdfButton1, FreePdfActivity.class},
                {R.id.myCoursesButton, MyCoursesActivity.class}, {R.id.liveClassButton, LiveClassActivity.class},
                {R.id.allCoursesButton, AllCoursesActivity.class}, {R.id.topCoursesButton, TopCoursesActivity.class},
                {R.id.testButton, TestSeriesActivity.class}};
        for (Object[] b : buttons) {
            d.findViewById((Integer) b[0]).performClick();
            assertEquals(((Class<?>) b[1]).getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        }
        for (int link : new int[]{R.id.booksButton, R.id.doubtButton, R.id.offerButton}) {
            d.findViewById(link).performClick();
            assertEquals(Intent.ACTION_VIEW, shadowOf(d).getNextStartedActivity().getAction());
        }

        // QR: without the permission the tap asks for it, and the answer is shown
        d.findViewById(R.id.scanQReButton).performClick();
        // No camera permission is granted yet, so the tap requests it; the grant is then fed back
        // by hand and answered with a toast.
        assertEquals(DashboardActivity.CAMERA_ACCESS_REQUEST_CODE, shadowOf(d).getLastRequestedPermission().requestCode);
        d.onRequestPermissionsResult(DashboardActivity.CAMERA_ACCESS_REQUEST_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        // With the permission granted to the app and a camera declared, the next tap starts the
        // scanner instead of asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(d.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        d.findViewById(R.id.scanQReButton).performClick();
        Intent scan = shadowOf(d).getNextStartedActivity();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        // A scanned URL is handed back as the result and opened with ACTION_VIEW on that address.
        shadowOf(d).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://qr.example/page"));
        Intent opened = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://qr.example/page", opened.getDataString());
        // text that no app opens is only shown
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        d.findViewById(R.id.scanQReButton).performClick();
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "Room 12, 10 am"));
        assertEquals("Scanned: Room 12, 10 am", ShadowToast.getTextOfLatestToast());
        assertFalse(d.isFinishing());

        // Back asks before leaving, and confirming finishes the dashboard. After destroy, the
        // Timer- count must fall below the one taken while the banners ran.
        d.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit from app?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil(d::isFinishing);
        dc.pause().stop().destroy();
        TestHost.idleUntil(() -> timerThreads() < timers);
    }

    @Test
    public void courseListsShowPricesExpiryAndSearch() {
        DashboardActivity d = dashboard();
        MyCoursesActivity my = click(d, R.id.myCoursesButton, MyCoursesActivity.class).get();
        // My courses lists one bought course with an expiry date in place of a price; searching
        // physics leaves no rows.
        View bought = row(list(my, R.id.myCoursesRecyclerView, 1), 0);
        assertEquals("Algebra Foundations", text(bought, R.id.courseName));
        assertTrue(text(bought, R.id.courseAmount).startsWith("Expiry Date : "));
        search(my, "physics");
        list(my, R.id.myCoursesRecyclerView, 0);

        AllCoursesActivity all = click(d, R.id.allCoursesButton, AllCoursesActivity.class).get();
        RecyclerView allList = list(all, R.id.allCoursesRecyclerView, 4);
        // The second course shows a price, a struck-out price and a buy button, and the first
        // shows no buy button. CHEM finding Chemistry Basics shows that the search ignores case.
        View physics = row(allList, 1);
        assertEquals("Rs. 799", text(physics, R.id.courseAmount));
        assertEquals("Rs. 1199", text(physics, R.id.strikeoutPriceTextView));
        assertEquals(View.VISIBLE, physics.findViewById(R.id.buyButton).getVisibility());
        assertEquals(View.GONE, row(allList, 0).findViewById(R.id.buyButton).getVisibility());
        search(all, "CHEM");
        assertEquals("Chemistry Basics", text(row(list(all, R.id.allCoursesRecyclerView, 1), 0), R.id.courseName));

        TopCoursesActivity top = click(d, R.id.topCoursesButton, TopCoursesActivity.class).get();
        list(top, R.id.allCoursesRecyclerView, 2);
        search(top, "algebra");
        list(top, R.id.allCoursesRecyclerView, 1);
    }

    @Test
    public void courseToSubjectTabsAndLockedItemBuyDialog() {
        AllCoursesActivity all = click(dashboard(), R.id.allCoursesButton, AllCoursesActivity.class).get();
        // The second course's playlist button leads through tags and subjects to the video and PDF
        // tabs.
        row(list(all, R.id.allCoursesRecyclerView, 4), 1).findViewById(R.id.playListButton).performClick();
        TagsActivity tags = open(all, TagsActivity.class).get();
        row(list(tags, R.id.playListRecyclerView, 2), 0).performClick();
        PlayListActivity subjects = open(tags, PlayListActivity.class).get();
        View subject = row(list(subjects, R.id.playListRecyclerView, 1), 0);
        assertEquals("Newton's Laws", text(subject, R.id.subjectNameTextView));
        subject.performClick();
        VideoPdfTabViewActivity tabs = open(subjects, VideoPdfTabViewActivity.class).get();
        list(tabs, R.id.videoRecyclerView, 2);
        assertEquals("Newton's Laws Notes", text(row(list(tabs, R.id.pdfRecyclerView, 1), 0), R.id.pdfNameTextView));
        // the pager's other constructor makes the same two tabs
        assertTrue(new VideoPdfFragmentAdapter(tabs.getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
                tabs, 2, "", "2", "211").getItem(1) instanceof PdfFragmentTabView);

        // Searching on the tabs screen narrows the videos to the locked Friction row, and tapping
        // that row opens the buy dialog.
        search(tabs, "friction");
        View locked = row(list(tabs, R.id.videoRecyclerView, 1), 0);
        assertEquals("Friction", text(locked, R.id.videoName));
        locked.performClick();
        Dialog buy = dialogWith(R.id.table);
        View dialogRoot = buy.getWindow().getDecorView();
        TableLayout plans = buy.findViewById(R.id.table);
        // The dialog offers three plans and starts at Rs. 799. Picking the first plan shows Rs.
        // 299, and buying passes 299, without the prefix, and package id 201 to RazorPayActivity.
        assertEquals(3, plans.getChildCount());
        assertEquals("Rs. 799", text(dialogRoot, R.id.courseAmount));
        plans.getChildAt(0).performClick();
        assertEquals("Rs. 299", text(dialogRoot, R.id.courseAmount));
        buy.findViewById(R.id.buyButton).performClick();
        Intent pay = shadowOf(tabs).getNextStartedActivity();
        assertEquals(RazorPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("299", pay.getStringExtra("coursePrice"));
        assertEquals("201", pay.getStringExtra("coursePackageId"));
    }

    @Test
    public void freeVideosAndPdfsWithSearch() {
        DashboardActivity d = dashboard();
        FreeVideoActivity videos = click(d, R.id.videoButton1, FreeVideoActivity.class).get();
        // Each search narrows its list, four free videos or three free PDFs, to the one matching
        // title.
        list(videos, R.id.freeVideoRecyclerView, 4);
        search(videos, "january");
        assertEquals("January Current Affairs",
                text(row(list(videos, R.id.freeVideoRecyclerView, 1), 0), R.id.videoName));

        FreePdfActivity pdfs = click(d, R.id.pdfButton1, FreePdfActivity.class).get();
        list(pdfs, R.id.freePdfRecyclerView, 3);
        search(pdfs, "digest");
        assertEquals("January Digest", text(row(list(pdfs, R.id.freePdfRecyclerView, 1), 0), R.id.pdfNameTextView));
    }

    @Test
    public void pdfViewShowsPageCountOrTheError() {
        FreePdfActivity pdfs = click(dashboard(), R.id.pdfButton1, FreePdfActivity.class).get();
        // The first free PDF opens in PDF_View, whose title becomes (1/3) once the pages are
        // counted.
        row(list(pdfs, R.id.freePdfRecyclerView, 3), 0).findViewById(R.id.viewPdfRelativeLayout).performClick();
        PDF_View viewer = open(pdfs, PDF_View.class).get();
        TestHost.idleUntil(() -> String.valueOf(viewer.getSupportActionBar().getTitle()).equals("(1/3)"));

        // For a missing file, a newer loading dialog than the previous one appears and is
        // dismissed, and the title never gains a slash.
        Dialog loading = ShadowDialog.getLatestDialog();
        PDF_View broken = Robolectric.buildActivity(PDF_View.class,
                new Intent().putExtra("pdf", base + "/adminImage/pdfFile/missing.pdf")).setup().get();
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != loading && shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        assertFalse(String.valueOf(broken.getSupportActionBar().getTitle()).contains("/"));

        // a screen left while its stream opens shows no loading dialog
        Dialog last = ShadowDialog.getLatestDialog();
        // Only create runs before finish. One real second of idling gives the stream time to open,
        // and the latest dialog must still be the earlier one.
        Robolectric.buildActivity(PDF_View.class, new Intent().putExtra("pdf", base + "/adminImage/pdfFile/linear-notes.pdf")).create().get().finish();
        long until = System.currentTimeMillis() + 1000;
        TestHost.idleUntil(() -> System.currentTimeMillis() > until);
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
