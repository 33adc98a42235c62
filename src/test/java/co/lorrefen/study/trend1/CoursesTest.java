package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ferfalk.simplesearchview.SimpleSearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: dashboard, course lists, course -> categories -> subjects -> tabs, free lists, PDF viewer. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    String base;

    @Before
    public void up() {
        base = TestHost.start();
    }

    /** Signs in on the launcher's login screen and follows it to the dashboard. */
    private DashboardActivity dashboard() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobileNumberEditText)).setText(TestHost.MOBILE);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(TestHost.PASSWORD);
        login.findViewById(R.id.loginButton).performClick();
        TestHost.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return open(login, DashboardActivity.class);
    }

    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static <T extends Activity> T click(Activity a, int button, Class<T> cls) {
        a.findViewById(button).performClick();
        return open(a, cls);
    }

    private static RecyclerView list(View root, int id, int count) {
        RecyclerView rv = root.findViewById(id);
        TestHost.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        TestHost.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void search(Activity a, String query) {
        a.findViewById(R.id.headerSearchButton).performClick();
        SimpleSearchView searchView = a.findViewById(R.id.searchView);
        ((EditText) searchView.getChildAt(0)).setText(query);
    }

    private static Dialog dialogWith(int id) {
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void dashboardBannersLatestButtonsQrAndBack() {
        DashboardActivity d = dashboard();
        ViewPager pager = d.findViewById(R.id.viewPager);
        TestHost.idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() == 2);
        list(d.findViewById(R.id.latestCourseRecyclerView), R.id.latestCourseRecyclerView, 4);

        // banner 1 is a bought course (its playlist, every tag), banner 2 is not (the buy dialog)
        for (int i = 0; i < pager.getChildCount(); i++) pager.getChildAt(i).performClick();
        Intent playList = shadowOf(d).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), playList.getComponent().getClassName());
        assertEquals("1", playList.getStringExtra("courseId"));
        assertEquals("0", playList.getStringExtra("tagId"));
        assertEquals("Physics Crash Course", text(dialogWith(R.id.buyButton).getWindow().getDecorView(), R.id.courseName));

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
        assertEquals(DashboardActivity.CAMERA_ACCESS_REQUEST_CODE, shadowOf(d).getLastRequestedPermission().requestCode);
        d.onRequestPermissionsResult(DashboardActivity.CAMERA_ACCESS_REQUEST_CODE, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(d.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        d.findViewById(R.id.scanQReButton).performClick();
        Intent scan = shadowOf(d).getNextStartedActivity();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(d).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://qr.example/page"));
        Intent opened = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://qr.example/page", opened.getDataString());

        d.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit from app?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil(d::isFinishing);
    }

    @Test
    public void courseListsShowPricesExpiryAndSearch() {
        DashboardActivity d = dashboard();
        MyCoursesActivity my = click(d, R.id.myCoursesButton, MyCoursesActivity.class);
        View bought = row(list(my.getWindow().getDecorView(), R.id.myCoursesRecyclerView, 1), 0);
        assertEquals("Algebra Foundations", text(bought, R.id.courseName));
        assertTrue(text(bought, R.id.courseAmount).startsWith("Expiry Date : "));
        search(my, "physics");
        list(my.getWindow().getDecorView(), R.id.myCoursesRecyclerView, 0);

        AllCoursesActivity all = click(d, R.id.allCoursesButton, AllCoursesActivity.class);
        RecyclerView allList = list(all.getWindow().getDecorView(), R.id.allCoursesRecyclerView, 4);
        View physics = row(allList, 1);
        assertEquals("Rs. 799", text(physics, R.id.courseAmount));
        assertEquals("Rs. 1199", text(physics, R.id.strikeoutPriceTextView));
        assertEquals(View.VISIBLE, physics.findViewById(R.id.buyButton).getVisibility());
        assertEquals(View.GONE, row(allList, 0).findViewById(R.id.buyButton).getVisibility());
        search(all, "CHEM");
        assertEquals("Chemistry Basics", text(row(list(all.getWindow().getDecorView(), R.id.allCoursesRecyclerView, 1), 0), R.id.courseName));

        TopCoursesActivity top = click(d, R.id.topCoursesButton, TopCoursesActivity.class);
        list(top.getWindow().getDecorView(), R.id.allCoursesRecyclerView, 2);
        search(top, "algebra");
        list(top.getWindow().getDecorView(), R.id.allCoursesRecyclerView, 1);
    }

    @Test
    public void courseToSubjectTabsAndLockedItemBuyDialog() {
        AllCoursesActivity all = click(dashboard(), R.id.allCoursesButton, AllCoursesActivity.class);
        row(list(all.getWindow().getDecorView(), R.id.allCoursesRecyclerView, 4), 1).findViewById(R.id.playListButton).performClick();
        TagsActivity tags = open(all, TagsActivity.class);
        row(list(tags.getWindow().getDecorView(), R.id.playListRecyclerView, 2), 0).performClick();
        PlayListActivity subjects = open(tags, PlayListActivity.class);
        View subject = row(list(subjects.getWindow().getDecorView(), R.id.playListRecyclerView, 1), 0);
        assertEquals("Newton's Laws", text(subject, R.id.subjectNameTextView));
        subject.performClick();
        VideoPdfTabViewActivity tabs = open(subjects, VideoPdfTabViewActivity.class);
        View root = tabs.getWindow().getDecorView();
        list(root, R.id.videoRecyclerView, 2);
        assertEquals("Newton's Laws Notes", text(row(list(root, R.id.pdfRecyclerView, 1), 0), R.id.pdfNameTextView));

        search(tabs, "friction");
        View locked = row(list(root, R.id.videoRecyclerView, 1), 0);
        assertEquals("Friction", text(locked, R.id.videoName));
        locked.performClick();
        Dialog buy = dialogWith(R.id.table);
        View dialogRoot = buy.getWindow().getDecorView();
        TableLayout plans = buy.findViewById(R.id.table);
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
        FreeVideoActivity videos = click(d, R.id.videoButton1, FreeVideoActivity.class);
        list(videos.getWindow().getDecorView(), R.id.freeVideoRecyclerView, 4);
        search(videos, "january");
        assertEquals("January Current Affairs",
                text(row(list(videos.getWindow().getDecorView(), R.id.freeVideoRecyclerView, 1), 0), R.id.videoName));

        FreePdfActivity pdfs = click(d, R.id.pdfButton1, FreePdfActivity.class);
        list(pdfs.getWindow().getDecorView(), R.id.freePdfRecyclerView, 3);
        search(pdfs, "digest");
        assertEquals("January Digest", text(row(list(pdfs.getWindow().getDecorView(), R.id.freePdfRecyclerView, 1), 0), R.id.pdfNameTextView));
    }

    @Test
    public void pdfViewShowsPageCountOrTheError() {
        FreePdfActivity pdfs = click(dashboard(), R.id.pdfButton1, FreePdfActivity.class);
        row(list(pdfs.getWindow().getDecorView(), R.id.freePdfRecyclerView, 3), 0).findViewById(R.id.viewPdfRelativeLayout).performClick();
        PDF_View viewer = open(pdfs, PDF_View.class);
        TestHost.idleUntil(() -> String.valueOf(viewer.getSupportActionBar().getTitle()).equals("(1/3)"));

        Dialog loading = ShadowDialog.getLatestDialog();
        PDF_View broken = Robolectric.buildActivity(PDF_View.class,
                new Intent().putExtra("pdf", base + "/adminImage/pdfFile/missing.pdf")).setup().get();
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != loading && shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
        assertFalse(String.valueOf(broken.getSupportActionBar().getTitle()).contains("/"));
    }
}
