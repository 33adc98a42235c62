/*
 * Feeds a ViewPager with one page per question in a shared list, building each page from scratch
 * in instantiateItem from HTML-rendered question and option texts, optional images fetched with
 * Picasso, and an option E row that appears only when supportAdvance is "1". In answer mode,
 * tapping an option row highlights it and writes its letter into the list item. In solution mode
 * the rows are recoloured to show the correct option and any wrong pick, and the solution text
 * appears. Because getItemPosition reports POSITION_NONE, the notifyDataSetChanged in
 * setViewSolutionMode makes the pager rebuild its pages in the new mode. The list items are the
 * shared state: pages write answers into them, and the counting methods read them back for
 * attempts, score, accuracy and per-range results.
 */
package co.lorrefen.study.trend1.framework;

import co.lorrefen.study.trend1.service.UserFunction;
import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestDetail;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;

import com.squareup.picasso.Picasso;

import java.util.List;

public class TestAdapter extends PagerAdapter {
    Context context;
    LayoutInflater layoutInflater;
    /**
     * Items are changed in place by page clicks and by instantiateItem, so any holder of this list
     * sees the chosen answers and attempt flags.
     */
    public List<TestDetail> testDetailList;

    /**
     * Assigning this field directly does not refresh existing pages; setViewSolutionMode also
     * calls notifyDataSetChanged.
     */
    public boolean isViewSolutionMode;
    /**
     * Compared with "1" when each page is built; only that value shows the option E row.
     */
    private String supportAdvance;

    public TestAdapter(Context context, List<TestDetail> testDetailList, String supportAdvance) {
        this.context = context;
        this.testDetailList = testDetailList;
        this.supportAdvance = supportAdvance;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return testDetailList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page View itself is returned from instantiateItem as the key object, so plain
        // equality identifies it.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page View, so the cast gives back exactly the view that instantiateItem
        // added.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // A new view is inflated for every position with no reuse, so every visibility and
        // background below must be set explicitly for each page.
        View view = layoutInflater.inflate(R.layout.item_test, container, false);
        TextView question = view.findViewById(R.id.questionTextView);
        ImageView questionImg = view.findViewById(R.id.questionImageView);

        LinearLayout optionALayout = view.findViewById(R.id.optionALayout);
        TextView optionA = view.findViewById(R.id.optionATextView);
        ImageView optionAImg = view.findViewById(R.id.optionAImageView);

        LinearLayout optionBLayout = view.findViewById(R.id.optionBLayout);
        TextView optionB = view.findViewById(R.id.optionBTextView);

        ImageView optionBImg = view.findViewById(R.id.optionBImageView);
        LinearLayout optionCLayout = view.findViewById(R.id.optionCLayout);
        TextView optionC = view.findViewById(R.id.optionCTextView);
        ImageView optionCImg = view.findViewById(R.id.optionCImageView);

        LinearLayout optionDLayout = view.findViewById(R.id.optionDLayout);
        TextView optionD = view.findViewById(R.id.optionDTextView);
        ImageView optionDImg = view.findViewById(R.id.optionDImageView);

        LinearLayout optionELayout = view.findViewById(R.id.optionELayout);
        TextView optionE = view.findViewById(R.id.optionETextView);
        ImageView optionEImg = view.findViewById(R.id.optionEImageView);

        LinearLayout solutionLinearLayout = view.findViewById(R.id.solutionLinearLayout);
        // The solution panel starts hidden on every page and is shown only in solution mode when
        // solution text exists.
        solutionLinearLayout.setVisibility(View.GONE);
        TextView solution = view.findViewById(R.id.solutionTextView);
        ImageView solutionImg = view.findViewById(R.id.solutionImageView);

        final TestDetail testDetail = testDetailList.get(position);
        // Html.fromHtml turns the stored markup into styled text, so question and option strings
        // may carry HTML tags.
        question.setText(Html.fromHtml(testDetail.getQuestion()));

        optionA.setText(Html.fromHtml(testDetail.getOptionA()));
        optionB.setText(Html.fromHtml(testDetail.getOptionB()));
        optionC.setText(Html.fromHtml(testDetail.getOptionC()));
        optionD.setText(Html.fromHtml(testDetail.getOptionD()));

        optionE.setText(Html.fromHtml(testDetail.getOptionE()));
        // The option E text is still set above even when its row is hidden, so the row only needs
        // toggling if this setting changes.
        if (supportAdvance.equals("1")) {
            optionELayout.setVisibility(View.VISIBLE);
        } else {
            optionELayout.setVisibility(View.GONE);
        }

        // A stored answer marks the question as attempted and highlights the chosen option
        if (ObjectUtil.notNull(testDetail.getUserAnswer())) {
            // Setting the flag here means an answer picked by tapping becomes locked once the page
            // is rebuilt, because the click handlers below ignore items already marked attempted.
            testDetail.setAttempt(true);
            // Any value other than "A" to "E" matches no case, so the rows keep their layout
            // backgrounds.
            switch (testDetail.getUserAnswer()) {
                case "A":
                    optionALayout.setBackgroundResource(R.color.list_bg_background);
                    optionBLayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;

                case "B":
                    optionALayout.setBackgroundResource(R.color.white);
                    optionBLayout.setBackgroundResource(R.color.list_bg_background);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;

                case "C":
                    optionALayout.setBackgroundResource(R.color.white);
                    optionBLayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.list_bg_background);
                    optionDLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;

                case "D":
                    optionALayout.setBackgroundResource(R.color.white);
                    optionBLayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.list_bg_background);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;

                case "E":
                    optionALayout.setBackgroundResource(R.color.white);
                    optionBLayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.list_bg_background);
                    break;
            }
        }

        // Each image slot follows the same rule: with a path, the view is shown and Picasso loads
        // the host constant plus that path into it asynchronously; without one, the view is
        // collapsed.
        if (ObjectUtil.notNull(testDetail.getQuestionImg())) {
            questionImg.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST
                    + testDetail.getQuestionImg()).into(questionImg);
        } else {
            questionImg.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionAImg())) {
            optionAImg.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST
                    + testDetail.getOptionAImg()).into(optionAImg);
        } else {
            optionAImg.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionBImg())) {
            optionBImg.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST
                    + testDetail.getOptionBImg()).into(optionBImg);
        } else {
            optionBImg.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionCImg())) {
            optionCImg.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST
                    + testDetail.getOptionCImg()).into(optionCImg);
        } else {
            optionCImg.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionDImg())) {
            optionDImg.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST
                    + testDetail.getOptionDImg()).into(optionDImg);
        } else {
            optionDImg.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionEImg())) {
            optionEImg.setVisibility(View.VISIBLE);
            Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST
                    + testDetail.getOptionEImg()).into(optionEImg);
        } else {
            optionEImg.setVisibility(View.GONE);
        }

        // Listeners are attached only in answer mode, so in solution mode taps on option rows do
        // nothing.
        if (!isViewSolutionMode) {
            optionALayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check runs at tap time, so taps change the answer freely until the item
                    // is marked attempted, for example by a later rebuild of this page.
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.color.list_bg_background);
                        optionBLayout.setBackgroundResource(R.color.white);
                        optionCLayout.setBackgroundResource(R.color.white);
                        optionDLayout.setBackgroundResource(R.color.white);
                        optionELayout.setBackgroundResource(R.color.white);

                        // Only the answer letter is stored here; the attempt flag is left unset,
                        // which getAttemptCount and getAccuracy depend on.
                        testDetail.setUserAnswer("A");
                    }
                }
            });

            optionBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.color.white);
                        optionBLayout.setBackgroundResource(R.color.list_bg_background);
                        optionCLayout.setBackgroundResource(R.color.white);
                        optionDLayout.setBackgroundResource(R.color.white);
                        optionELayout.setBackgroundResource(R.color.white);

                        testDetail.setUserAnswer("B");
                    }
                }
            });

            optionCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.color.white);
                        optionBLayout.setBackgroundResource(R.color.white);
                        optionCLayout.setBackgroundResource(R.color.list_bg_background);
                        optionDLayout.setBackgroundResource(R.color.white);
                        optionELayout.setBackgroundResource(R.color.white);

                        testDetail.setUserAnswer("C");
                    }
                }
            });

            optionDLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.color.white);
                        optionBLayout.setBackgroundResource(R.color.white);
                        optionCLayout.setBackgroundResource(R.color.white);
                        optionDLayout.setBackgroundResource(R.color.list_bg_background);
                        optionELayout.setBackgroundResource(R.color.white);

                        testDetail.setUserAnswer("D");
                    }
                }
            });

            optionELayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.color.white);
                        optionBLayout.setBackgroundResource(R.color.white);
                        optionCLayout.setBackgroundResource(R.color.white);
                        optionDLayout.setBackgroundResource(R.color.white);
                        optionELayout.setBackgroundResource(R.color.list_bg_background);

                        testDetail.setUserAnswer("E");
                    }
                }
            });
        } else {
            // Every row is reset to white first, so only the rows picked out below get a marked
            // background.
            optionALayout.setBackgroundResource(R.color.white);
            optionBLayout.setBackgroundResource(R.color.white);
            optionCLayout.setBackgroundResource(R.color.white);
            optionDLayout.setBackgroundResource(R.color.white);
            optionELayout.setBackgroundResource(R.color.white);

            // Both conditions are needed: after the earlier block, any item holding an answer is
            // already marked attempted, and the null check protects the equals and switch calls.
            if (testDetail.isAttempt() && ObjectUtil.notNull(testDetail.getUserAnswer())) {
                // When the pick is correct, only that one row is marked with the correct
                // background.
                if (testDetail.getAnswer().equals(testDetail.getUserAnswer())) {
                    switch (testDetail.getAnswer()) {
                        case "A":
                            optionALayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;

                        case "B":
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;

                        case "C":
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;

                        case "D":
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;

                        case "E":
                            optionELayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                    }
                } else {
                    // For a wrong pick, the correct row is marked first and then the chosen row is
                    // marked wrong; for example, answer "B" and pick "D" gives B the correct
                    // background and D the wrong one.
                    switch (testDetail.getAnswer()) {
                        case "A":
                            optionALayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;

                        case "B":
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;

                        case "C":
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;

                        case "D":
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;

                        case "E":
                            optionELayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                    }

                    switch (testDetail.getUserAnswer()) {
                        case "A":
                            optionALayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;

                        case "B":
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;

                        case "C":
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;

                        case "D":
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;

                        case "E":
                            optionELayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;
                    }
                }
            } else {
                // Items with no answer show the correct option with a separate default background,
                // so unanswered questions look different from answered ones.
                switch (testDetail.getAnswer()) {
                    case "A":
                        optionALayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;

                    case "B":
                        optionBLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;

                    case "C":
                        optionCLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;

                    case "D":
                        optionDLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;

                    case "E":
                        optionELayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;
                }
            }

            // Without solution text the panel stays hidden, and the solution image is then never
            // loaded even if a path exists.
            if (ObjectUtil.notNull(testDetail.getSolution())) {
                solutionLinearLayout.setVisibility(View.VISIBLE);
                solution.setText(Html.fromHtml(testDetail.getSolution()));

                if (ObjectUtil.notNull(testDetail.getSolutionImg())) {
                    solutionImg.setVisibility(View.VISIBLE);
                    Picasso.get().load(UserFunction.QUESTION_IMAGE_HOST
                            + testDetail.getSolutionImg()).into(solutionImg);
                } else {
                    solutionImg.setVisibility(View.GONE);
                }
            }
        }

        // Index 0 puts the new page first among the container's children; the pager positions
        // pages itself, so the order of children does not set their place.
        container.addView(view, 0);
        return view;
    }

    /**
     * Counts only items flagged as attempted. The flag is set when a page is built for an item
     * that already holds an answer, and for every answered item on submit, not when the option is
     * tapped.
     */
    public int getAttemptCount() {
        int count = 0;
        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts correct answers across all items whether or not they are marked attempted, so answers
     * picked by tapping on a page that was never rebuilt still score.
     */
    public int getScore() {
        int score = 0;
        for (TestDetail testDetail : testDetailList) {
            // Reads the answer field directly rather than through getAnswer; both values must be
            // non-null before equals is called.
            if (ObjectUtil.notNull(testDetail.getUserAnswer())
                    && ObjectUtil.notNull(testDetail.answer)
                    && testDetail.getUserAnswer().equals(testDetail.answer)) {
                score++;
            }
        }
        return score;
    }

    /**
     * Returns the percentage of attempted items answered correctly, as a float; for example, 4
     * attempted with 3 correct gives 3 * 100 / 4 = 75.0.
     */
    public float getAccuracy() {
        float score = 0;
        // Unlike getScore, only items flagged as attempted count here, both in the divisor and in
        // the correct count.
        float attempt = 0;
        for (TestDetail testDetail : testDetailList) {
            if (testDetail.isAttempt()) {
                attempt++;
                if (ObjectUtil.notNull(testDetail.getUserAnswer())
                        && ObjectUtil.notNull(testDetail.answer)
                        && testDetail.getUserAnswer().equals(testDetail.answer)) {
                    score++;
                }
            }
        }

        // With nothing attempted this returns 0 instead of dividing by zero, which in float would
        // give NaN.
        if (attempt > 0) {
            return ((score * 100) / attempt);
        }
        return 0;
    }

    /**
     * Counts correct answers among attempted items in the half-open index range from start up to
     * end, excluding end; for example, start 10 and end 20 checks items 10 to 19. Both bounds must
     * lie within the list, or get throws IndexOutOfBoundsException.
     */
    public int getSubjectWiseResult(int start, int end) {
        int correctCount = 0;
        for (int i = start; i < end; i++) {
            if (testDetailList.get(i).isAttempt()
                    && ObjectUtil.notNull(testDetailList.get(i).getUserAnswer())
                    && ObjectUtil.notNull(testDetailList.get(i).getAnswer())
                    && testDetailList.get(i).getUserAnswer().equals(testDetailList.get(i).getAnswer())) {
                correctCount++;
            }
        }
        return correctCount;
    }

    /**
     * Switching mode rebuilds the pages: notifyDataSetChanged together with POSITION_NONE makes
     * the pager recreate every page, so the new mode's colours and listeners take effect at once.
     */
    public void setViewSolutionMode(boolean viewSolutionMode) {
        isViewSolutionMode = viewSolutionMode;
        notifyDataSetChanged();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter adds nothing to the pager's saved state.
        return null;
    }

    // Forces every page to be recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
