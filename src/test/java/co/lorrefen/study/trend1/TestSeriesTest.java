/*
 * Robolectric tests drive the test-series screens end to end against the stub server, using
 * TestHost to sign in, click through Dashboard, Test Series, a test list, TestActivity and
 * TestResultActivity, and build each next activity from the intent its predecessor started.
 * Private helpers find question pages inside the ViewPager by their question text, read background
 * drawable resource ids, and dig a popup menu's list out of the window manager by reflection.
 * Saved answers are checked by reading the stub server's state directly, and TestHost.api posts
 * server state straight to it. Asynchronous replies are awaited with TestHost.idleUntil, while
 * countdowns are advanced with the main looper's idleFor.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.stub.StudyStubServer;
import co.lorrefen.study.trend1.framework.TestAdapter;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Test series lists, taking a test, submit and rank, result, solutions, resume, time over. */
@RunWith(RobolectricTestRunner.class)
public class TestSeriesTest {

    @Before
    public void up() {
        // Runs before each test so the app's hosts point at the stub server and the seed is
        // reloaded; without the reload, answers or ranks saved by one test would change what the
        // next one sees, such as the RESUME TEST row.
        TestHost.start();
    }

    /** Signs in on the launcher's login screen, then Dashboard -> Test Series. */
    private static TestSeriesActivity testSeries() {
        // dashboard() performs a real login through LoginActivity, so every test that starts here
        // also passes through the login flow; click checks that the started activity is
        // TestSeriesActivity.
        return click(dashboard(), R.id.testButton, TestSeriesActivity.class).get();
    }

    /** Opens the test list (free list or a course's list), starts row `position` and waits for its questions. */
    private static TestActivity startTest(TestDetailListActivity l, int rows, int position, int questions) {
        // rows must equal the adapter's item count exactly: list waits for that count and row then
        // waits for the holder at position to be bound, so a wrong count fails only after the 10 s
        // wait.
        View button = row(list(l, R.id.testDetailListRecyclerView, rows), position).findViewById(R.id.startNowButton);
        button.performClick();
        // open consumes the intent queued by the click above, so the click must come first;
        // questions arrive later over the looper, hence the wait on the adapter's count.
        TestActivity t = open(l, TestActivity.class).get();
        TestHost.idleUntil(() -> adapter(t) != null && adapter(t).getCount() == questions);
        return t;
    }

    /**
     * Returns null until the activity sets an adapter on the pager, which is why callers check for
     * null before calling getCount.
     */
    private static TestAdapter adapter(TestActivity t) {
        return (TestAdapter) ((ViewPager) t.findViewById(R.id.viewPager)).getAdapter();
    }

    /** The page view of question `position` (pages are matched by their question text). */
    private static View page(TestActivity t, int position) {
        ViewPager pager = t.findViewById(R.id.viewPager);
        // The pager holds only a few pages as children and a child's index is not its item
        // position, so the page is matched by question text; two questions with the same text
        // would match whichever child comes first.
        String q = adapter(t).testDetailList.get(position).getQuestion();
        // Waits because the page may not be instantiated yet, for example right after the pager
        // has moved.
        TestHost.idleUntil(() -> find(pager, q) != null);
        return find(pager, q);
    }

    private static View find(ViewPager pager, String question) {
        // Assumes every pager child has a questionTextView; text would fail on a child without
        // one.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (text(pager.getChildAt(i), R.id.questionTextView).equals(question)) return pager.getChildAt(i);
        return null;
    }

    private static int bg(View v) {
        // Robolectric records the resource a drawable was created from, letting tests compare
        // backgrounds with ids such as R.drawable.test_ans_correct_bg instead of comparing
        // drawable objects.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static TestDetailListActivity freeList() {
        // The free list first shows ten rows and loads more on scroll, as the first test checks.
        return click(testSeries(), R.id.freeTestSeriesButton, TestDetailListActivity.class).get();
    }

    private static TestDetailListActivity sscList() {
        // The seeded user owns exactly one course, SSC Mock Tests, so the course list is expected
        // to hold one row, and tapping it opens that course's test list.
        TestSeriesListActivity my = click(testSeries(), R.id.myTestSeriesButton, TestSeriesListActivity.class).get();
        row(list(my, R.id.courseRecyclerView, 1), 0).performClick();
        return open(my, TestDetailListActivity.class).get();
    }

    /** Free Mock Test 1 (Maths q1 B, q2 C; GK q4 C, q5 D): answers B (right), A (wrong, still on its page), then submits. */
    private static Activity[] submitFreeTest1() {
        // Free Mock Test 1 is row 0 of the first ten rows and has four questions; option E stays
        // hidden here, unlike in SSC Advanced Mock.
        TestActivity t = startTest(freeList(), 10, 0, 4);
        assertEquals(View.GONE, page(t, 0).findViewById(R.id.optionELayout).getVisibility());
        page(t, 0).findViewById(R.id.optionBLayout).performClick();
        t.findViewById(R.id.nextButton).performClick();
        // A is wrong for question 2 and is picked without leaving its page, so the test checks
        // that the answer on the current page is saved on submit.
        page(t, 1).findViewById(R.id.optionALayout).performClick();
        t.findViewById(R.id.headerSubmitTestNowButton).performClick();
        // The confirm dialog appears after the click is processed, so dialogWith waits until it is
        // showing and has a submit button.
        dialogWith(R.id.submitButton).findViewById(R.id.submitButton).performClick();
        // The result screen is started for a result, so it is built here from the captured intent;
        // element 0 lets the solution test hand that result back to t.
        return new Activity[]{t, Robolectric.buildActivity(TestResultActivity.class, resultStarted(t)).setup().get()};
    }

    /** Waits until the test screen starts the result screen (for a result) and gives its intent. */
    private static Intent resultStarted(TestActivity t) {
        // Only peeks, so nothing is consumed until the queued intent is known to target
        // TestResultActivity; the get below then removes it.
        TestHost.idleUntil(() -> shadowOf(t).peekNextStartedActivityForResult() != null
                && TestResultActivity.class.getName().equals(shadowOf(t).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        return shadowOf(t).getNextStartedActivityForResult().intent;
    }

    @Test
    public void freeListIsPagedByTenAndLoadsMoreOnScroll() {
        TestDetailListActivity l = freeList();
        RecyclerView rv = list(l, R.id.testDetailListRecyclerView, 10);
        View first = row(rv, 0);
        assertEquals("Free Mock Test 1", text(first, R.id.testNameTextView));
        assertEquals("FREE", text(first, R.id.freeOrPaidTextView));
        // The row text combines the question count and the test's minutes.
        assertEquals("4 question * 10 min", text(first, R.id.questionQuantityTextView));
        assertEquals("START NOW", text(first, R.id.startNowButton));

        // Scrolling far past the end triggers the next page load, which brings the adapter from 10
        // to 12 items.
        rv.scrollBy(0, 20000);
        list(l, R.id.testDetailListRecyclerView, 12);
        TestHost.idleUntil(() -> l.findViewById(R.id.idPBLoading).getVisibility() == View.GONE);
        // With items loaded, the empty-result layout must stay hidden.
        assertEquals(View.GONE, l.findViewById(R.id.resultNotFoundLinearLayout).getVisibility());
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void nextPageLoadedUnderASearchKeepsTheTestsItHides() {
        TestDetailListActivity l = freeList();
        RecyclerView rv = list(l, R.id.testDetailListRecyclerView, 10);
        search(l, "test 1");
        list(l, R.id.testDetailListRecyclerView, 2); // Free Mock Test 1 and 10
        rv.scrollBy(0, 20000);
        // 12 is the ten first-page tests plus two more, so the tests the search had filtered out
        // are counted in the adapter again after the next page arrives.
        list(l, R.id.testDetailListRecyclerView, 12);
    }

    @Test
    public void submitWithoutQuestionsDoesNothing() {
        // Stores the user directly, skipping the login screen, since TestActivity is built here
        // from a hand-made intent.
        TestHost.signIn();
        // testId 999 yields no questions from the server, which the empty-state layout below
        // confirms.
        TestActivity t = Robolectric.buildActivity(TestActivity.class, new Intent().putExtra("testId", "999").putExtra("testTime", "10")).setup().get();
        TestHost.idleUntil(() -> t.findViewById(R.id.resultNotFoundLinearLayout).getVisibility() == View.VISIBLE);
        t.findViewById(R.id.headerSubmitTestNowButton).performClick();
        dialogWith(R.id.submitButton).findViewById(R.id.submitButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No result screen is started when the question list is empty, even after the submit
        // confirmation.
        assertNull(shadowOf(t).getNextStartedActivityForResult());
    }

    @Test
    public void myAndAllListsSearchAndPaidCourseOpensBuyDialog() {
        TestSeriesActivity ts = testSeries();
        TestSeriesListActivity my = click(ts, R.id.myTestSeriesButton, TestSeriesListActivity.class).get();
        assertEquals("SSC Mock Tests", text(row(list(my, R.id.courseRecyclerView, 1), 0), R.id.courseNameTextView));

        TestSeriesListActivity all = click(ts, R.id.allTestSeriesButton, TestSeriesListActivity.class).get();
        // All Test Series holds three courses; searching "bank" narrows them to one.
        list(all, R.id.courseRecyclerView, 3);
        search(all, "bank");
        View bank = row(list(all, R.id.courseRecyclerView, 1), 0);
        assertEquals("Bank PO Mock Tests", text(bank, R.id.courseNameTextView));
        // The buy button shows for this course, and tapping it opens a dialog naming the course.
        assertEquals(View.VISIBLE, bank.findViewById(R.id.buyNowButton).getVisibility());
        bank.findViewById(R.id.buyNowButton).performClick();
        assertEquals("Bank PO Mock Tests", text(dialogWith(R.id.buyButton).getWindow().getDecorView(), R.id.courseName));
    }

    @Test
    public void takeTestOptionsTimerSubjectMenuNextBackAndAttempts() throws Exception {
        TestActivity t = startTest(sscList(), 2, 0, 7); // SSC Advanced Mock: Maths 4, GK 3, supportAdvance "1", 20 min
        assertEquals(View.VISIBLE, page(t, 0).findViewById(R.id.optionELayout).getVisibility());
        assertEquals("3", text(page(t, 0), R.id.optionETextView));
        assertEquals("Maths", text(t.getWindow().getDecorView(), R.id.selectedCourseTextView));
        // idleFor advances the looper's clock by 30 s, so a 20-minute countdown must now read
        // 19:something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(text(t.getWindow().getDecorView(), R.id.timerTextView).startsWith("19:"));

        page(t, 0).findViewById(R.id.optionALayout).performClick();
        t.findViewById(R.id.nextButton).performClick();
        // textViewQuestionNumberStatus shows the current position out of 7, while textViewStatus
        // counts answered questions: one of seven after answering A.
        TestHost.idleUntil(() -> "2/7".equals(text(t.getWindow().getDecorView(), R.id.textViewQuestionNumberStatus)));
        assertEquals("1/7", text(t.getWindow().getDecorView(), R.id.textViewStatus));
        t.findViewById(R.id.backButton).performClick();
        // Back returns the pager to item 0 and the position text to 1/7.
        assertEquals(0, ((ViewPager) t.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("1/7", text(t.getWindow().getDecorView(), R.id.textViewQuestionNumberStatus));

        // subject menu: GK jumps to the first GK question (after the 4 Maths ones)
        t.findViewById(R.id.subjectMenuLinearLayout).performClick();
        ListView menu = popupList();
        // Item 1 is the second subject, GK; with four Maths questions first, its first question is
        // at pager index 4.
        menu.performItemClick(null, 1, 0);
        assertEquals(4, ((ViewPager) t.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("GK", text(t.getWindow().getDecorView(), R.id.selectedCourseTextView));
    }

    /** The list of the popup menu window now showing (found among the window manager's root views). */
    private static ListView popupList() throws Exception {
        // Lets the popup window be attached before the window manager's views are read.
        shadowOf(Looper.getMainLooper()).idle();
        // WindowManagerGlobal is not public API, so it is reached by reflection; its mViews list
        // holds the root view of each added window.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = global.getClass().getDeclaredField("mViews");
        f.setAccessible(true);
        List<?> roots = (List<?>) f.get(global);
        // Walks from the newest window back so the popup is checked before the activity's own
        // window, which could also hold a ListView.
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView lv = listIn((View) roots.get(i));
            if (lv != null) return lv;
        }
        throw new AssertionError("no popup menu shown");
    }

    private static ListView listIn(View v) {
        // Depth-first search returning the first ListView found, or null.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView lv = listIn(((ViewGroup) v).getChildAt(i));
                if (lv != null) return lv;
            }
        return null;
    }

    @Test
    public void submitSavesAnswersAndShowsRankMarksSubjectsAndTopRanks() {
        Activity r = submitFreeTest1()[1];
        // Answers are keyed by question id for test 501, Free Mock Test 1; question 4, left
        // unanswered, is saved as an empty string.
        Map<String, String> saved = StudyStubServer.answers(TestHost.USER_ID, "501");
        assertEquals("B", saved.get("1"));
        assertEquals("A", saved.get("2"));
        assertEquals("", saved.get("4"));

        View v = r.getWindow().getDecorView();
        assertEquals("3/3", text(v, R.id.rankTextView));   // seeded scores 4 and 2, ours 1
        // One correct out of four questions gives 1/4, and accuracy is correct over attempted: 1
        // of 2 gives 50%.
        assertEquals("1/4", text(v, R.id.marksTextView));
        assertEquals("50%", text(v, R.id.accuracyTextView));
        assertEquals("Attempt : 2", text(v, R.id.attemptTextView));
        assertEquals("Correct : 1", text(v, R.id.correctTextView));

        ViewGroup subjects = r.findViewById(R.id.subjectWiseLinearLayout);
        // Two subjects: Maths had questions 1 and 2 with one correct, so 50%; GK had none answered
        // correctly, so 0%.
        assertEquals(2, subjects.getChildCount());
        assertEquals("Maths", text(subjects.getChildAt(0), R.id.subjectNameTextView));
        assertEquals("2", text(subjects.getChildAt(0), R.id.questionsTextView));
        assertEquals("1", text(subjects.getChildAt(0), R.id.correctTextView));
        assertEquals("50%", text(subjects.getChildAt(0), R.id.percentageTextView));
        assertEquals("0%", text(subjects.getChildAt(1), R.id.percentageTextView));

        ViewGroup top = r.findViewById(R.id.topRankLinearLayout);
        // Top ranks fill in after the rest of the screen, so the test waits for three rows.
        TestHost.idleUntil(() -> top.getChildCount() == 3);
        assertEquals("Ravi Kumar", text(top.getChildAt(0), R.id.nameTextView));
        assertEquals("100%", text(top.getChildAt(0), R.id.percentageTextView));
        assertEquals("3", text(top.getChildAt(2), R.id.rankTextView));
        // Rank 3 at 25% is this user's score of 1 out of 4.
        assertEquals("25%", text(top.getChildAt(2), R.id.percentageTextView));
    }

    @Test
    public void viewSolutionsMarksAnswersAndLocksOptions() {
        Activity[] tr = submitFreeTest1();
        TestActivity t = (TestActivity) tr[0];
        tr[1].findViewById(R.id.viewSolutionsButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tr[1]).getResultCode());
        // The result is handed back to t by hand, as the test delivers it instead of relying on
        // Robolectric to route it.
        shadowOf(t).receiveResult(tr[1].getIntent(), Activity.RESULT_OK, shadowOf(tr[1]).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("View Solutions", text(t.getWindow().getDecorView(), R.id.timerTextView));
        assertEquals(View.GONE, t.findViewById(R.id.headerSubmitTestNowButton).getVisibility());
        View q1 = page(t, 0);
        // The chosen answer B was right, so its option shows the correct background and the
        // solution text is visible.
        assertEquals(R.drawable.test_ans_correct_bg, bg(q1.findViewById(R.id.optionBLayout)));
        assertEquals(View.VISIBLE, q1.findViewById(R.id.solutionLinearLayout).getVisibility());
        assertEquals("2x = 8, so x = 4.", text(q1, R.id.solutionTextView));
        View q2 = page(t, 1);
        // The wrong pick A shows the wrong background and the right answer C the correct one.
        assertEquals(R.drawable.test_ans_wrong_bg, bg(q2.findViewById(R.id.optionALayout)));
        assertEquals(R.drawable.test_ans_correct_bg, bg(q2.findViewById(R.id.optionCLayout)));
        q2.findViewById(R.id.optionDLayout).performClick();
        // Tapping D in solution mode leaves the stored answer A unchanged, so options are locked.
        assertEquals("A", adapter(t).testDetailList.get(1).getUserAnswer());
        t.findViewById(R.id.nextButton).performClick();
        t.findViewById(R.id.nextButton).performClick();
        t.findViewById(R.id.nextButton).performClick();
        // Question 4 was unanswered, so its right answer D only gets the default correct
        // background.
        assertEquals(R.drawable.test_ans_correct__default_bg, bg(page(t, 3).findViewById(R.id.optionDLayout)));
    }

    @Test
    public void leftTestResumesOrStartsNewAndFinishedTestOffersSolutionsOrStartNew() throws Exception {
        TestSeriesActivity ts = testSeries();
        ActivityController<TestDetailListActivity> lc = click(ts, R.id.freeTestSeriesButton, TestDetailListActivity.class);
        TestActivity t = startTest(lc.get(), 10, 0, 4);
        page(t, 0).findViewById(R.id.optionBLayout).performClick();
        // Leaving a running test shows the Incomplete dialog; its cancel button exits and keeps
        // the answers already given.
        t.onBackPressed();
        Dialog leave = dialogWith(R.id.cancelButton);
        assertEquals("Incomplete!", text(leave.getWindow().getDecorView(), R.id.titleTextView));
        leave.findViewById(R.id.cancelButton).performClick();
        TestHost.idleUntil(t::isFinishing);
        // The answer B chosen before leaving is on the server.
        assertEquals("B", StudyStubServer.answers(TestHost.USER_ID, "501").get("1"));

        // back on the list: Resume brings the answer back
        lc.pause().resume();
        // Pausing and resuming the list reloads its rows, so row 0 now reads RESUME TEST.
        TestDetailListActivity l = lc.get();
        RecyclerView rv = list(l, R.id.testDetailListRecyclerView, 10);
        TestHost.idleUntil(() -> "RESUME TEST".equals(text(row(rv, 0), R.id.startNowButton)));
        row(rv, 0).findViewById(R.id.startNowButton).performClick();
        Dialog options = dialogWith(R.id.yesButton);
        assertEquals("Resume", text(options.getWindow().getDecorView(), R.id.yesButton));
        options.findViewById(R.id.yesButton).performClick();
        TestActivity resumed = open(l, TestActivity.class).get();
        TestHost.idleUntil(() -> adapter(resumed) != null);
        // Resuming restores answer B and the answered count of 1 out of 4.
        assertEquals("B", adapter(resumed).testDetailList.get(0).getUserAnswer());
        TestHost.idleUntil(() -> "1/4".equals(text(resumed.getWindow().getDecorView(), R.id.textViewStatus)));

        // Start New deletes the saved answers
        row(rv, 0).findViewById(R.id.startNowButton).performClick();
        // The no button is Start New; it starts TestActivity and deletes the saved answers for
        // test 501.
        dialogWith(R.id.noButton).findViewById(R.id.noButton).performClick();
        TestHost.idleUntil(() -> shadowOf(l).peekNextStartedActivity() != null);
        assertEquals(TestActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
        assertNull(StudyStubServer.answers(TestHost.USER_ID, "501"));

        // a finished test offers View Solution (solution mode) or Start New
        TestHost.api("tag", "saveTestRank", "userId", TestHost.USER_ID, "testId", "501", "score", "2");
        lc.pause().resume();
        TestHost.idleUntil(() -> "VIEW SOLUTIONS".equals(text(row(rv, 0), R.id.startNowButton)));
        row(rv, 0).findViewById(R.id.startNowButton).performClick();
        Dialog finished = dialogWith(R.id.yesButton);
        assertEquals("View Solution", text(finished.getWindow().getDecorView(), R.id.yesButton));
        assertEquals("Start New", text(finished.getWindow().getDecorView(), R.id.noButton));
        finished.findViewById(R.id.yesButton).performClick();
        TestActivity solutions = open(l, TestActivity.class).get();
        // Opening in solution mode sets the adapter's flag and replaces the timer with View
        // Solutions.
        TestHost.idleUntil(() -> adapter(solutions) != null && adapter(solutions).isViewSolutionMode);
        assertEquals("View Solutions", text(solutions.getWindow().getDecorView(), R.id.timerTextView));
    }

    @Test
    public void timeOverShowsSubmitOnlyDialog() {
        // Row 1 is SSC Quick Mock, with two questions and one minute; idling 61 s runs the
        // countdown out.
        TestActivity t = startTest(sscList(), 2, 1, 2); // SSC Quick Mock: 1 minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Dialog d = dialogWith(R.id.submitButton);
        assertEquals("Time Over!", text(d.getWindow().getDecorView(), R.id.titleTextView));
        // The Time Over dialog hides cancel, leaving submit as the only choice.
        assertEquals(View.GONE, d.findViewById(R.id.cancelButton).getVisibility());
        assertEquals("Time Over", text(t.getWindow().getDecorView(), R.id.timerTextView));
        d.findViewById(R.id.submitButton).performClick();
        // Only this user has a rank for this test, so the result screen is told of one
        // participant.
        assertEquals("1", resultStarted(t).getStringExtra("totalParticipants"));
    }
}
