/*
 * Displays the outcome of a finished test from values passed in the launching intent: rank out of
 * participants, marks out of questions, accuracy, attempts and a per-subject table. A top-rank
 * table is also fetched from the server by testId. Three circular progress bars animate one after
 * another, after delays of 1, 2.5 and 4 seconds. The screen finishes with RESULT_OK and a boolean
 * isViewSolutionsFromTestResult extra: true from the view-solutions button, false from back.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.Util;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestResultActivity extends NoMenuActivity {

    TextView rankTextView, marksTextView, accuracyTextView, attemptTextView, correctTextView, viewSolutionsButton;
    LinearLayout subjectWiseLinearLayout, topRankLinearLayout;
    CircularProgressBar rankProgressBar, marksProgressBar, accuracyProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_result);
        setTitle("Test Result");

        initViews();
    }

    private void initViews() {
        rankTextView = findViewById(R.id.rankTextView);
        marksTextView = findViewById(R.id.marksTextView);
        accuracyTextView = findViewById(R.id.accuracyTextView);
        attemptTextView = findViewById(R.id.attemptTextView);
        correctTextView = findViewById(R.id.correctTextView);
        viewSolutionsButton = findViewById(R.id.viewSolutionsButton);
        subjectWiseLinearLayout = findViewById(R.id.subjectWiseLinearLayout);
        topRankLinearLayout = findViewById(R.id.topRankLinearLayout);
        rankProgressBar = findViewById(R.id.circularProgressBar1);
        marksProgressBar = findViewById(R.id.circularProgressBar2);
        accuracyProgressBar = findViewById(R.id.circularProgressBar3);

        // marks is also shown as the correct count, so both labels always show the same number.
        final int marks = getIntent().getExtras().getInt("marks");
        final int totalQuestions = getIntent().getExtras().getInt("totalQuestions");
        final String totalParticipants = getIntent().getExtras().getString("totalParticipants");
        // rank and totalParticipants arrive as strings and must parse as numbers when the rank bar
        // runs; e.g. "3" and "120" are shown as 3/120.
        final String rank = getIntent().getExtras().getString("rank");
        final double accuracy = getIntent().getExtras().getDouble("accuracy");
        final int attempt = getIntent().getExtras().getInt("attempt");

        rankTextView.setText(rank + "/" + totalParticipants);
        marksTextView.setText(marks + "/" + totalQuestions);
        accuracyTextView.setText(Util.getDisplayValue(accuracy) + "%");
        attemptTextView.setText("Attempt : " + attempt);
        correctTextView.setText("Correct : " + marks);

        viewSolutionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isViewSolutionsFromTestResult", true);
                // The result must be set before finish() for the caller to receive the true flag.
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        // The Handler is created on the UI thread in onCreate, so each runnable runs on the main
        // looper and may touch views. Delays of 1000, 2500 and 4000 ms with 1000 ms animations let
        // each bar finish before the next starts.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // Both values are scaled by 100, which keeps their ratio; e.g. rank 3 of 120
                // becomes 300 of 12000, a 2.5% fill.
                final float progress = Float.parseFloat(rank) * 100;
                final float max = Float.parseFloat(totalParticipants) * 100;
                long duration = 1000;
                if (progress != 0) {
                    rankProgressBar.setProgressMax(max);
                    rankProgressBar.setProgressWithAnimation(progress, duration);
                } else {
                    rankProgressBar.setProgressMax(max);
                    rankProgressBar.setProgress(max);
                    rankProgressBar.setProgressWithAnimation(progress, duration);
                }
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // marks * 100 is computed as an int and then widened to float; e.g. 18 of 20 gives
                // 1800 of 2000, a 90% fill.
                final float progress = marks * 100;
                final float max = totalQuestions * 100;
                long duration = 1000;
                if (progress != 0) {
                    marksProgressBar.setProgressMax(max);
                    marksProgressBar.setProgressWithAnimation(progress, duration);
                } else {
                    marksProgressBar.setProgressMax(max);
                    marksProgressBar.setProgress(max);
                    marksProgressBar.setProgressWithAnimation(progress, duration);
                }
            }
        }, 2500);

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Accuracy is a percentage, so the maximum is 100 scaled by the same factor of
                // 100; e.g. 85.5 gives 8550 of 10000.
                final float max = 100f * 100f;
                final float progress = (float) (accuracy * 100);
                long duration = 1000;
                if (progress != 0) {
                    accuracyProgressBar.setProgressMax(max);
                    accuracyProgressBar.setProgressWithAnimation(progress, duration);
                } else {
                    accuracyProgressBar.setProgressMax(max);
                    accuracyProgressBar.setProgress(max);
                    accuracyProgressBar.setProgressWithAnimation(progress, duration);
                }
            }
        }, 4000);

        // The subject table is built at once from extras, while the top-rank table fills in only
        // when the server replies.
        generateSubjectWiseTable();
        generateTopRankTable();
    }

    private void generateSubjectWiseTable() {
        // categoryList is a serialized list extra. A missing or empty list leaves the subject
        // table with no rows.
        List<TestCategoryDetail> testCategoryDetailList = (List<TestCategoryDetail>) getIntent().getExtras().getSerializable("categoryList");

        if (testCategoryDetailList != null && testCategoryDetailList.size() > 0) {
            for (TestCategoryDetail testCategoryDetail : testCategoryDetailList) {
                // Each row is inflated without a parent and then appended to the container in list
                // order.
                View subjectWiseItem = getLayoutInflater().inflate(R.layout.test_result_subject_wise_item, null, false);
                TextView subjectNameTextView = subjectWiseItem.findViewById(R.id.subjectNameTextView);
                TextView questionsTextView = subjectWiseItem.findViewById(R.id.questionsTextView);
                TextView correctTextView = subjectWiseItem.findViewById(R.id.correctTextView);
                TextView percentageTextView = subjectWiseItem.findViewById(R.id.percentageTextView);

                subjectNameTextView.setText(testCategoryDetail.getCategory());
                questionsTextView.setText(testCategoryDetail.getQuestionsNo() + "");
                correctTextView.setText(testCategoryDetail.getCorrect() + "");
                // Correct answers times 100, divided by the question count; e.g. 7 correct of 10
                // questions shows 70%.
                percentageTextView.setText((testCategoryDetail.getCorrect() * 100) / testCategoryDetail.getQuestionsNo() + "%");
                subjectWiseLinearLayout.addView(subjectWiseItem);
            }
        }
    }

    private void generateTopRankTable() {
        // Only onSuccess is overridden here, so errors go to ApiCallback's own handlers.
        new RunApi(this).post(new UserFunction().getTestTopRank(getIntent().getExtras().getString("testId")), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {

                try {
                    JSONArray testTopRankResult = result.getJSONArray("testTopRank");
                    for (int i = 0; i < testTopRankResult.length(); i++) {
                        JSONObject testRankDetail = (JSONObject) testTopRankResult.get(i);
                        String nameString = testRankDetail.getString("name");
                        String percentageString = testRankDetail.getString("percentage");

                        View topRankItem = getLayoutInflater().inflate(R.layout.test_top_rank_holder_item, null, false);
                        TextView rankTextView = topRankItem.findViewById(R.id.rankTextView);
                        TextView nameTextView = topRankItem.findViewById(R.id.nameTextView);
                        TextView percentageTextView = topRankItem.findViewById(R.id.percentageTextView);

                        // Ranks are 1-based positions in the server's array, so the order the
                        // server sends decides who is shown first.
                        rankTextView.setText((i + 1) + "");
                        nameTextView.setText(nameString);
                        // A percentage that ObjectUtil.notNull rejects shows as 0%. Any other
                        // value must parse as a double and is formatted by Util.getDisplayValue.
                        percentageTextView.setText((ObjectUtil.notNull(percentageString) ? Util.getDisplayValue(Double.parseDouble(percentageString)) : "0") + "%");

                        topRankLinearLayout.addView(topRankItem);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It returns RESULT_OK with the flag set to false, the
        // counterpart of the view-solutions button.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("isViewSolutionsFromTestResult", false);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }
}
