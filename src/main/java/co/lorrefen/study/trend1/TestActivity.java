/*
 * Runs a timed multiple-choice test in a ViewPager. onCreate reads the section list and time limit
 * from the launching intent, starts the countdown, and requests the questions, which become a
 * TestAdapter once the response arrives. The section list gives each section a run of consecutive
 * pages, so the header label, the subject menu and the per-section scoring all use the same
 * running sums of question counts. Answers are flagged as attempted as pages are left or shown,
 * and on submission they are posted by saveTest before the score goes to the rank request and the
 * result screen. The result screen can send the activity into solution mode, which stops the timer
 * and switches the adapter's display.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.framework.TestAdapter;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity {

    ViewPager viewPager;
    /**
     * Null until the question request succeeds; the timer finish, the back handling, submitTest
     * and viewSolutions all check for null before using it.
     */
    TestAdapter adapter;
    TextView timerTextView, textViewStatus, textViewQuestionNumberStatus;
    CountDownTimer countDownTimer;
    ImageView dropImageView;
    TextView selectedCourseTextView;
    LinearLayout subjectMenuLinearLayout;
    /**
     * Sections in question order, from the "categoryList" extra; each entry's questionsNo counts
     * consecutive pages, and submitTest writes each section's correct count into these same
     * objects before handing the list to the result screen.
     */
    List<TestCategoryDetail> testCategoryDetailList;
    private static final int MENU1 = 0;
    private static final int MENU_1_ITEM = 1;
    private TextView headerSubmitTestNowButton;
    /**
     * Raw "supportAdvance" intent string, passed unchanged to the adapter.
     */
    private String supportAdvance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        final RelativeLayout mainContent = findViewById(R.id.mainContent);
        // Hidden until the question request returns successfully; on an error only the
        // result-not-found panel becomes visible.
        mainContent.setVisibility(View.GONE);
        viewPager = findViewById(R.id.viewPager);

        LinearLayout backButton = findViewById(R.id.backButton);
        LinearLayout nextButton = findViewById(R.id.nextButton);
        timerTextView = findViewById(R.id.timerTextView);
        textViewQuestionNumberStatus = findViewById(R.id.textViewQuestionNumberStatus);
        textViewStatus = findViewById(R.id.textViewStatus);
        dropImageView = findViewById(R.id.dropImageView);
        selectedCourseTextView = findViewById(R.id.selectedCourseTextView);
        subjectMenuLinearLayout = findViewById(R.id.subjectMenuLinearLayout);
        headerSubmitTestNowButton = findViewById(R.id.headerSubmitTestNowButton);
        headerSubmitTestNowButton.setVisibility(View.VISIBLE);
        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // Unchecked cast of the serialized extra; the list may be null, which createSubjectMenu
        // and showSubjectMenu check for.
        testCategoryDetailList = (List<TestCategoryDetail>) getIntent().getExtras().getSerializable("categoryList");
        supportAdvance = getIntent().getStringExtra("supportAdvance");

        selectedCourseTextView.setText("");
        // Shows the first section's name straight away; the page listener replaces it as pages
        // change.
        createSubjectMenu();

        // The countdown starts here, before the questions request is sent, so loading time counts
        // against the limit.
        startTimer();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Builds the running totals of questions per section, then finds the section whose
                // page range holds position. With sections of 3, 2 and 4 questions the totals are
                // 3, 5 and 9, so position 4 falls in 3..4 and the label shows the second section;
                // a position at or past the last total leaves the label unchanged.
                int len = testCategoryDetailList.size();
                int[] arrayQuestions = new int[len];

                // cumulative question count up to and including each category
                for (int i = 0; i < testCategoryDetailList.size(); i++) {
                    int count = 0;
                    // Re-sums sections i down to 0 each time, so arrayQuestions[i] is the number
                    // of pages up to the end of section i.
                    for (int j = i; j >= 0; j--) {
                        count = count + testCategoryDetailList.get(j).getQuestionsNo();
                    }
                    arrayQuestions[i] = count;
                }

                for (int i = 0; i < len; i++) {
                    int firstQuestion = 0;
                    if (i == 0) firstQuestion = 0;
                    else firstQuestion = arrayQuestions[i - 1];

                    // Section i owns pages firstQuestion up to arrayQuestions[i] - 1; the ranges
                    // do not overlap, so at most one section matches, and a section with zero
                    // questions has an empty range.
                    for (int k = firstQuestion; k < arrayQuestions[i]; k++) {
                        if (k == position) {
                            selectedCourseTextView.setText(testCategoryDetailList.get(i).getCategory());
                            break;
                        }
                    }
                }


                // Positions are zero-based, so the label shows position + 1 over the total, for
                // example "1/10" on the first page.
                updateQuestionNavigationText(position + 1, adapter.getCount());

                // A newly shown page whose question already holds a non-empty user answer but no
                // attempt flag gets flagged, and the adapter is notified so its pages redraw with
                // the new state.
                if (!(adapter.testDetailList.get(position).isAttempt()) && adapter.testDetailList.get(position).getUserAnswer() != null && !"".equals(adapter.testDetailList.get(position).getUserAnswer())) {
                    adapter.testDetailList.get(position).setAttempt(true);
                    adapter.notifyDataSetChanged();
                }

                updateAttemptText(adapter.getAttemptCount(), adapter.getCount());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.animate(context, v);
                // On the first page nothing moves, but the attempt counter is still refreshed.
                int previousItem = viewPager.getCurrentItem() - 1;
                if (previousItem >= 0)
                    viewPager.setCurrentItem(previousItem);
                updateAttemptText(adapter.getAttemptCount(), adapter.getCount());
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtil.animate(context, v);
                // Flags the current page's answer before leaving it, since onPageSelected only
                // looks at the page being shown.
                if (!(adapter.testDetailList.get(viewPager.getCurrentItem()).isAttempt()) && adapter.testDetailList.get(viewPager.getCurrentItem()).getUserAnswer() != null && !"".equals(adapter.testDetailList.get(viewPager.getCurrentItem()).getUserAnswer())) {
                    adapter.testDetailList.get(viewPager.getCurrentItem()).setAttempt(true);
                }

                int nextQ = viewPager.getCurrentItem() + 1;
                // On the last page Next becomes a submit request instead of a move; in solution
                // mode it does nothing there.
                if (nextQ != adapter.getCount()) {
                    viewPager.setCurrentItem(nextQ);
                } else {
                    if (!adapter.isViewSolutionMode) {
                        //test submit
                        submitDialog();
                    }
                }
                updateAttemptText(adapter.getAttemptCount(), adapter.getCount());
            }
        });

        headerSubmitTestNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitDialog();
            }
        });

        // Requests the questions for the "testId" extra (empty string when absent) and the stored
        // user id; the callback carries out the rest of setup.
        new RunApi(this).post
                (new UserFunction().onlineTest
                        (getIntent().getExtras().getString("testId", "")
                                , new AppManager(context).getUserId()), new ApiCallback() {
                    @Override
                    public void onSuccess(final JSONObject json) {
                        mainContent.setVisibility(View.VISIBLE);
                        try {

                            // getJSONArray and each getString below throw JSONException on a
                            // missing key; the catch only logs, so no adapter is created in that
                            // case.
                            JSONArray arr = json.getJSONArray("onlineTest");
                            // An empty array also leaves the adapter null and the pager without
                            // pages.
                            if (arr != null && arr.length() > 0) {

                                final List<TestDetail> testDetailList = new ArrayList<>();
                                for (int k = 0; k < arr.length(); k++) {

                                    JSONObject object = (JSONObject) arr.get(k);
                                    TestDetail testDetail = new TestDetail();
                                    testDetail.setQuestionId(object.getString("questionId"));
                                    testDetail.setTestId(object.getString("testId"));
                                    testDetail.setQuestion(object.getString("question"));
                                    testDetail.setOptionA(object.getString("optionA"));
                                    testDetail.setOptionB(object.getString("optionB"));
                                    testDetail.setOptionC(object.getString("optionC"));
                                    testDetail.setOptionD(object.getString("optionD"));
                                    testDetail.setOptionE(object.getString("optionE"));
                                    testDetail.setQuestionImg(object.getString("questionImg"));
                                    testDetail.setOptionAImg(object.getString("optionAImg"));
                                    testDetail.setOptionBImg(object.getString("optionBImg"));
                                    testDetail.setOptionCImg(object.getString("optionCImg"));
                                    testDetail.setOptionDImg(object.getString("optionDImg"));
                                    testDetail.setOptionEImg(object.getString("optionEImg"));
                                    testDetail.setAnswer(object.getString("answer"));
                                    testDetail.setSolution(object.getString("solution"));
                                    testDetail.setSolutionImg(object.getString("solutionImg"));
                                    testDetail.setUserAnswer(object.getString("userAnswer"));
                                    // Questions answered in an earlier session come back with
                                    // userAnswer set and start out attempted, according to
                                    // ObjectUtil.notNull on that answer.
                                    testDetail.setAttempt(ObjectUtil.notNull(testDetail.getUserAnswer()));
                                    testDetailList.add(testDetail);
                                }
                                // From here the adapter holds testDetailList; every later read of
                                // answers and attempt flags goes through adapter.testDetailList.
                                adapter = new TestAdapter(TestActivity.this, testDetailList, supportAdvance);

                                viewPager.setAdapter(adapter);
                                // The "isViewSolutions" extra opens straight into solution mode,
                                // which also cancels the timer.
                                if (getIntent().getBooleanExtra("isViewSolutions", false)) {
                                    viewSolutions();
                                }

                                // Sets both counters 100 ms later on the main thread; the first
                                // page's number is set here because the page listener only reports
                                // page changes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateAttemptText(adapter.getAttemptCount(), adapter.getCount());
                                        updateQuestionNavigationText(1, adapter.getCount());
                                    }
                                }, 100);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorMessage(Context context, String err) {
                        // The error text goes into the not-found panel while mainContent stays
                        // hidden.
                        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                        resultNotFoundTextView.setText(err);
                    }

                });

        subjectMenuLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubjectMenu();
            }
        });

    }

    /**
     * Only sets the header label to the first section's name; the popup itself is rebuilt on each
     * showSubjectMenu call.
     */
    private void createSubjectMenu() {

        if (testCategoryDetailList != null && testCategoryDetailList.size() > 0) {

            selectedCourseTextView.setText(testCategoryDetailList.get(0).getCategory());
        }

    }

    private void showSubjectMenu() {

        if (testCategoryDetailList != null && testCategoryDetailList.size() > 0) {

            // The arrow stays turned while the popup is open; the dismiss listener turns it back.
            dropImageView.animate().rotation(180).start();

            PopupMenu popup = new PopupMenu(TestActivity.this, subjectMenuLinearLayout);
            //Adding menu items to the popup menu

            for (int i = 0; i < testCategoryDetailList.size(); i++) {
                // Every item shares the id MENU_1_ITEM; the order argument i keeps list order, and
                // the click handler finds the section by its title.
                popup.getMenu().add(0, MENU_1_ITEM, i, testCategoryDetailList.get(i).getCategory());
            }

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    selectedCourseTextView.setText(item.getTitle());

                    // Titles are compared ignoring case, so if two sections have names equal
                    // ignoring case, both move the pager and the later one wins.
                    for (int i = 0; i < testCategoryDetailList.size(); i++) {
                        if (testCategoryDetailList.get(i).getCategory().equalsIgnoreCase(item.getTitle().toString())) {

                            if (i == 0) viewPager.setCurrentItem(0);
                            else {
                                // first question of the category is after all questions of previous categories
                                int count = 0;
                                // The target page is the sum of the earlier sections' counts; with
                                // sections of 3, 2 and 4, picking the third gives 3 + 2 = 5, the
                                // sixth page.
                                for (int j = i - 1; j >= 0; j--) {
                                    count = count + testCategoryDetailList.get(j).getQuestionsNo();
                                }
                                viewPager.setCurrentItem(count);
                            }

                        }
                    }

                    // Returns false, so the click is not reported as handled.
                    return false;
                }
            });

            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    dropImageView.animate().rotation(0).start();
                }
            });

            popup.show(); //showing popup menu
        }

    }

    protected void updateAttemptText(int attemptCount, int count) {
        // Shows attempted over total, for example "4/10".
        textViewStatus.setText(attemptCount + "/" + count);
    }

    protected void updateQuestionNavigationText(int qNo, int count) {
        textViewQuestionNumberStatus.setText(qNo + "/" + count);
    }

    private void startTimer() {

        // The limit is in minutes. A missing value gives 0 and a zero-length countdown, and a
        // non-numeric string makes parseInt throw NumberFormatException.
        String testTimeStr = getIntent().getExtras().getString("testTime");
        int testTime;
        if (ObjectUtil.notNull(testTimeStr)) testTime = Integer.parseInt(testTimeStr);
        else testTime = 0;

        countDownTimer = new CountDownTimer(testTime * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // For millisUntilFinished 125500: seconds = 125 % 60 = 5, minutes = (125495 /
                // 1000) / 60 = 125 / 60 = 2, shown as "2:5" with no zero padding.
                long seconds = (millisUntilFinished / 1000) % 60;
                long minutes = ((millisUntilFinished - seconds) / 1000) / 60;
                timerTextView.setText(minutes + ":" + seconds);
            }

            @Override
            public void onFinish() {
                // A dialog appears only for a loaded test that is not in solution mode and whose
                // activity is not finishing; with its cancel button hidden and cancelable off,
                // submitting is the only way to close it.
                if (adapter != null) {
                    if (!adapter.isViewSolutionMode) {
                        if (!isFinishing()) {

                            timerTextView.setText("Time Over");

                            final Dialog dialog = new Dialog(TestActivity.this, R.style.WideDialog);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog.setContentView(R.layout.test_submit_dialog);
                            TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                            TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                            TextView cancelButton = dialog.findViewById(R.id.cancelButton);
                            TextView submitButton = dialog.findViewById(R.id.submitButton);
                            ImageView imageView = dialog.findViewById(R.id.imageView);
                            imageView.setVisibility(View.VISIBLE);
                            cancelButton.setVisibility(View.GONE);
                            submitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    submitTest();
                                }
                            });
                            titleTextView.setText("Time Over!");
                            messageTextView.setText("Please submit test series");
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // During a live test, back offers LEAVE or submit. Before the questions load, or in
        // solution mode, a yes/no alert just finishes the activity.
        if (adapter != null && !adapter.isViewSolutionMode) {


            final Dialog dialog = new Dialog(TestActivity.this, R.style.WideDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.test_submit_dialog);
            TextView titleTextView = dialog.findViewById(R.id.titleTextView);
            TextView messageTextView = dialog.findViewById(R.id.messageTextView);
            TextView cancelButton = dialog.findViewById(R.id.cancelButton);
            TextView submitButton = dialog.findViewById(R.id.submitButton);
            ImageView imageView = dialog.findViewById(R.id.imageView);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_report_problem_24);
            titleTextView.setText("Incomplete!");
            messageTextView.setText("Do you want to leave or submit test?");
            cancelButton.setText("LEAVE");

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Saves the answers with redirect on, so the activity finishes only after the
                    // save succeeds and no rank request is made.
                    saveTest(true, null);
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    submitTest();
                }
            });

            dialog.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Do you want to leave test series?")
                    .setCancelable(true)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Confirmation used by Next on the last page and by the header button; cancel only closes it,
     * submit runs submitTest, and the title and message are left as the layout defines them.
     */
    private void submitDialog() {

        final Dialog dialog = new Dialog(TestActivity.this, R.style.WideDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.test_submit_dialog);

        TextView cancelButton = dialog.findViewById(R.id.cancelButton);
        TextView submitButton = dialog.findViewById(R.id.submitButton);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.ic_check_circle_outline_24);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitTest();
            }
        });

        dialog.show();
    }

    /**
     * Scores the test, records per-section correct counts, then saves the answers; only after the
     * save succeeds are the rank request and the result screen run, because they sit in saveTest's
     * follow-up.
     */
    private void submitTest() {

        // Nothing to submit while the questions have not loaded.
        if (adapter == null)
            return;

        // An answer still on its page is not yet flagged; the results count every answer.
        for (TestDetail testDetail : adapter.testDetailList) {
            // Flags every question that has an answer, so an answer left on the current page still
            // counts toward the attempt total sent to the result screen.
            if (ObjectUtil.notNull(testDetail.getUserAnswer()))
                testDetail.setAttempt(true);
        }

        // Read before saving and captured by the follow-up, which sends it both to saveTestRank
        // and to the result screen.
        int marks = adapter.getScore();

        // Each section gets the range from the sum of earlier counts to that sum plus its own
        // count; sections of 3, 2 and 4 give (0, 3), (3, 5) and (5, 9).
        if (testCategoryDetailList != null) {
            for (int i = 0; i < testCategoryDetailList.size(); i++) {
                if (i == 0)
                    testCategoryDetailList.get(i).setCorrect(adapter.getSubjectWiseResult(0, testCategoryDetailList.get(i).getQuestionsNo()));
                else {
                    int count = 0;
                    for (int j = i - 1; j >= 0; j--) {
                        count = count + testCategoryDetailList.get(j).getQuestionsNo();
                    }

                    testCategoryDetailList.get(i).setCorrect(adapter.getSubjectWiseResult(count, count + testCategoryDetailList.get(i).getQuestionsNo()));
                }
            }
        }


        saveTest(false, new Runnable() {
            @Override
            public void run() {

                // The rank response must carry "rank" and "totalParticipants"; if either is
                // missing the catch logs and the result screen does not open.
                new RunApi(TestActivity.this).post(new UserFunction().saveTestRank(new AppManager(TestActivity.this).getUserId(), getIntent().getExtras().getString("testId"), marks), new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {

                        try {
                            String rank = json.getString("rank");
                            String totalParticipants = json.getString("totalParticipants");
                            // The timer is cancelled only here, after the rank arrives; until then
                            // it keeps counting.
                            countDownTimer.cancel();

                            Intent intent = new Intent(TestActivity.this, TestResultActivity.class);
                            intent.putExtra("totalQuestions", adapter.getCount());
                            intent.putExtra("marks", marks);
                            intent.putExtra("accuracy", Util.decimal2PlaceOnly(adapter.getAccuracy()));
                            intent.putExtra("totalParticipants", totalParticipants);
                            intent.putExtra("rank", rank);
                            intent.putExtra("attempt", adapter.getAttemptCount());
                            intent.putExtra("categoryList", (Serializable) testCategoryDetailList);
                            intent.putExtra("testId", getIntent().getExtras().getString("testId"));
                            // Request code 2 is the one onActivityResult checks.
                            startActivityForResult(intent, 2);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        });


    }

    /**
     * Posts each question's id, correct answer and user answer in adapter order under indexed keys
     * test[i][...], then on success finishes the activity, runs the follow-up, or both, in that
     * order. The adapter must already exist.
     */
    private void saveTest(final boolean isRedirectToDashboard, final Runnable runnable) {

        Map<String, String> map = new UserFunction().saveTest(new AppManager(this).getUserId(), getIntent().getExtras().getString("testId"));

        for (int i = 0; i < adapter.getCount(); i++) {
            map.put("test[" + i + "][quesId]", "" + adapter.testDetailList.get(i).getQuestionId());
            map.put("test[" + i + "][orgAns]", adapter.testDetailList.get(i).getAnswer());
            // A question with no answer is sent as an empty string.
            map.put("test[" + i + "][userAns]", (ObjectUtil.notNull(adapter.testDetailList.get(i).getUserAnswer()) ? adapter.testDetailList.get(i).getUserAnswer() : ""));
        }

        new RunApi(this).post(map, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {

                if (isRedirectToDashboard)
                    finish();
                if (runnable != null)
                    runnable.run();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK leaves the test as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // From the result screen, either switch to solution mode or close the test.
        if (requestCode == 2 && (data.getBooleanExtra("isViewSolutionsFromTestResult", false))) {
            viewSolutions();
        } else if (requestCode == 2) {
            finish();
        }


    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer run once the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Does nothing before the questions load; otherwise it stops the timer, puts a label in place
     * of the clock, switches the adapter to solution mode and redraws it, returns to the first
     * question and hides the header submit button.
     */
    private void viewSolutions() {
        if (adapter != null) {
            countDownTimer.cancel();
            timerTextView.setText("View Solutions");
            adapter.setViewSolutionMode(true);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
            headerSubmitTestNowButton.setVisibility(View.GONE);
        }
    }

}
