/*
 * Every buy path ends in the buy helper. It waits for the buy dialog, identified by its table, and
 * presses buy. It checks that the started RazorPayActivity intent carries the expected
 * coursePackageId, builds that screen itself and waits for its checkout alert. It then either
 * reports success directly or presses the alert's negative button, and hands the screen's result
 * back to the caller with receiveResult. row finds a list row by its name text, scrolling so that
 * each holder gets bound. The unpaid test goes through seven entry points and expects seven failed
 * ledgers and one course in My Courses; the paid test expects a purchase dialog and two.
 */
package co.lorrefen.study.trend1;

import static co.lorrefen.study.trend1.TestHost.dashboard;
import static co.lorrefen.study.trend1.TestHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.stub.StudyStubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Buying a course from each entry point -> payment screen -> checkout calls -> result dialog. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void up() {
        TestHost.start();
    }

    private static Activity click(Activity a, int button) {
        a.findViewById(button).performClick();
        // Starts whichever activity the click launched, through TestHost.open.
        return open(a);
    }

    /** The row of list listId whose nameId text is name. */
    private static View row(Activity a, int listId, int nameId, String name) {
        RecyclerView rv = a.findViewById(listId);
        // Waits for a non-empty adapter before scanning, so the loop below does not see an empty
        // list and throw "no row".
        TestHost.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            final int p = i;
            // A RecyclerView binds holders only for positions near its visible window, and
            // findViewHolderForAdapterPosition returns null for the rest; scrolling first and
            // waiting makes each row readable.
            rv.scrollToPosition(p);
            TestHost.idleUntil(() -> rv.findViewHolderForAdapterPosition(p) != null);
            View v = rv.findViewHolderForAdapterPosition(p).itemView;
            // Only an exact text match counts, and the first such row is returned.
            if (name.equals(((TextView) v.findViewById(nameId)).getText().toString())) return v;
        }
        throw new AssertionError("no row " + name);
    }

    /** Buys on the shown buy dialog; the payment screen opens with the chosen plan; the checkout pays or is closed; the result goes back. */
    private static void buy(Activity caller, String coursePackageId, boolean pays) {
        TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.table) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyButton).performClick();
        // getNextStartedActivity consumes the queued intent, so the activity started by the buy
        // button must be the payment screen.
        Intent pay = shadowOf(caller).getNextStartedActivity();
        assertEquals(RazorPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(coursePackageId, pay.getStringExtra("coursePackageId"));
        // The alert shown before the screen starts is remembered, so the wait below detects the
        // new checkout alert rather than an older one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        RazorPayActivity screen = Robolectric.buildActivity(RazorPayActivity.class, pay).setup().get();
        TestHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog checkout = ShadowAlertDialog.getLatestAlertDialog();
        // Example: coursePrice "499" requires the message to contain "INR 499.00".
        assertTrue(shadowOf(checkout).getMessage().toString().contains("INR " + pay.getStringExtra("coursePrice") + ".00"));
        if (pays) screen.onPaymentSuccess("pay_test_1");
        else checkout.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idleUntil(screen::isFinishing);
        // Delivers the screen's result code and intent to the caller's onActivityResult as the
        // framework would after a finish; without this the caller never sees the outcome and shows
        // no result dialog.
        shadowOf(caller).receiveResult(pay, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void failedBuy(Activity caller, String coursePackageId) {
        buy(caller, coursePackageId, false);
        // Closing the checkout leads the caller to show an alert with this title.
        assertEquals("Payment Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    private static int myCourses(Activity dashboard) {
        RecyclerView rv = click(dashboard, R.id.myCoursesButton).findViewById(R.id.myCoursesRecyclerView);
        // Only attachment is awaited, so the count is whatever the adapter holds at that point.
        TestHost.idleUntil(() -> rv.getAdapter() != null);
        return rv.getAdapter().getItemCount();
    }

    @Test
    public void unpaidCheckoutFromEveryEntryPointFailsAndTheCourseStaysLocked() {
        DashboardActivity d = dashboard();

        Activity all = click(d, R.id.allCoursesButton);
        row(all, R.id.allCoursesRecyclerView, R.id.courseName, "Physics Crash Course").findViewById(R.id.buyButton).performClick();
        failedBuy(all, "203");

        Activity top = click(d, R.id.topCoursesButton);
        row(top, R.id.allCoursesRecyclerView, R.id.courseName, "Physics Crash Course").findViewById(R.id.buyButton).performClick();
        failedBuy(top, "203");

        row(d, R.id.latestCourseRecyclerView, R.id.courseName, "Chemistry Basics").findViewById(R.id.buyButton).performClick();
        failedBuy(d, "301");

        ViewPager banners = d.findViewById(R.id.viewPager);
        TestHost.idleUntil(() -> banners.getChildCount() == 2);
        // Both banners are clicked: one course is already bought and its playlist start is
        // consumed next, while the other opens the buy dialog for 203.
        for (int i = 0; i < 2; i++) banners.getChildAt(i).performClick();
        shadowOf(d).getNextStartedActivity(); // the bought banner's playlist
        failedBuy(d, "203");

        // Playlist path from the course down to a video: tags, subjects, then a video row; tapping
        // the locked video shows the buy dialog.
        row(all, R.id.allCoursesRecyclerView, R.id.courseName, "Physics Crash Course").findViewById(R.id.playListButton).performClick();
        Activity tags = open(all);
        row(tags, R.id.playListRecyclerView, R.id.subjectNameTextView, "Mechanics").performClick();
        Activity subjects = open(tags);
        row(subjects, R.id.playListRecyclerView, R.id.subjectNameTextView, "Newton's Laws").performClick();
        Activity tabs = open(subjects);
        row(tabs, R.id.videoRecyclerView, R.id.videoName, "Friction").performClick();
        failedBuy(tabs, "203");

        Activity live = click(d, R.id.liveClassButton);
        row(live, R.id.liveClassRecyclerView, R.id.eventName, "Physics Live Masterclass").performClick();
        failedBuy(live, "203");

        // Test series sit one level deeper: the test screen first, then its all-test-series list.
        Activity tests = click(click(d, R.id.testButton), R.id.allTestSeriesButton);
        row(tests, R.id.courseRecyclerView, R.id.courseNameTextView, "Bank PO Mock Tests").findViewById(R.id.buyNowButton).performClick();
        failedBuy(tests, "702");

        // Seven entry points each produced one ledger, all failed, and My Courses still holds only
        // the one course owned from the start.
        assertEquals(7, StudyStubServer.ledgers().size());
        StudyStubServer.ledgers().forEach(l -> assertEquals("failed", l.get("status").getAsString()));
        assertEquals(1, myCourses(d));
    }

    @Test
    public void paidCheckoutShowsCoursePurchasedAndMyCoursesListsIt() {
        DashboardActivity d = dashboard();
        Activity all = click(d, R.id.allCoursesButton);
        row(all, R.id.allCoursesRecyclerView, R.id.courseName, "Physics Crash Course").findViewById(R.id.buyButton).performClick();
        buy(all, "203", true);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("Course Purchased", ((TextView) done.findViewById(R.id.titleTextView)).getText().toString());
        done.findViewById(R.id.okButton).performClick();
        // The purchase dialog's OK starts the dashboard, which open picks up from the course list.
        Activity home = open(all);
        assertEquals(DashboardActivity.class, home.getClass());
        // Two courses now, against one after the failed checkouts, so the bought course is listed.
        assertEquals(2, myCourses(home));
    }
}
