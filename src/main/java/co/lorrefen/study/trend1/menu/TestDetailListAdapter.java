/*
 * Binds a JSON array of online tests to list rows and lets the user search, start, resume, review
 * or buy them. Each row object sets the FREE/PAID label, which of the start and buy buttons shows,
 * and the start button's text and colour. A start click builds a TestActivity intent; for finished
 * or partly done tests it first asks in a dialog whether to reuse or delete the saved attempt. A
 * buy click fetches course info and shows a plan picker whose choice is held in coursePrice and
 * coursePackageId until the payment call. The filter swaps jsonArray for a subset of
 * jsonArrayOriginal, and addData and clearAll reset both.
 */
package co.lorrefen.study.trend1.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestActivity;
import co.lorrefen.study.trend1.TestCategoryDetail;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailListAdapter extends RecyclerView.Adapter<TestDetailListAdapter.ViewHolder> implements Filterable {
    private Context context;
    /**
     * Rows currently shown. It is either the same object as jsonArrayOriginal or a filtered subset
     * of it.
     */
    private JSONArray jsonArray;
    /**
     * Full, unfiltered list. The filter always searches this one, never the current subset.
     */
    private JSONArray jsonArrayOriginal;
    /**
     * One course id for the whole adapter; every row's buy button opens this same course, not a
     * per-row value.
     */
    String courseId;
    /**
     * Written by showCourseDetail and by plan clicks in its dialog, then read by the buy button.
     * The last value written wins.
     */
    String coursePrice;

    /**
     * Set only when a plan is selected. If the course has no plans, it keeps its previous value,
     * null if no plan was ever picked.
     */
    String coursePackageId;


    /**
     * Both list fields start as the same object, so no filter is active until getFilter publishes
     * a result.
     */
    public TestDetailListAdapter(Context context, JSONArray jsonArray, String courseId) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.courseId = courseId;
    }

    @Override
    public TestDetailListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_online_test, parent, false);
        TestDetailListAdapter.ViewHolder vh = new TestDetailListAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final TestDetailListAdapter.ViewHolder viewHolder, int i) {

        try {
            // Every listed key is read with getString, so a row missing any of them throws here.
            // The exception is only printed, and the rest of the binding for that row is skipped.
            final JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            final String testId = jsonObject.getString("testId");
            final String testName = jsonObject.getString("testName");
            final String testTime = jsonObject.getString("testTime");
            final String totalQuestion = jsonObject.getString("totalQuestion");
            final String participants = jsonObject.getString("participants");
            final String questionsNo = jsonObject.getString("questionsNo");
            final String category = jsonObject.getString("category");
            String access = jsonObject.getString("access");
            final String isTestAttempt = jsonObject.getString("isTestAttempt");
            final String isTestFinished = jsonObject.getString("isTestFinished");
            final String supportAdvance = jsonObject.getString("supportAdvance");
            String isPurchased = jsonObject.getString("isPurchased");

            // Only access "1" counts as paid; any other value takes the free branch. A paid test
            // shows the start button only when isPurchased is "1", otherwise the buy button.
            if (access.equals("1")) {
                viewHolder.freeOrPaidTextView.setText("PAID");
                viewHolder.freeOrPaidTextView.setTextColor(context.getResources().getColor(R.color.red));
                if (isPurchased.equals("1")) {
                    viewHolder.buyNowButton.setVisibility(View.GONE);
                    viewHolder.startNowButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.buyNowButton.setVisibility(View.VISIBLE);
                    viewHolder.startNowButton.setVisibility(View.GONE);
                }

            } else {
                viewHolder.startNowButton.setVisibility(View.VISIBLE);
                viewHolder.buyNowButton.setVisibility(View.GONE);
                viewHolder.freeOrPaidTextView.setText("FREE");
                viewHolder.freeOrPaidTextView.setTextColor(context.getResources().getColor(R.color.green));
            }

            viewHolder.testNameTextView.setText(testName);
            // For example, totalQuestion "25" and testTime "30" give "25 question * 30 min".
            viewHolder.questionQuantityTextView.setText(totalQuestion + " question * " + testTime + " min");
            viewHolder.participantsCountTextView.setText(participants);

            // isTestFinished "1" wins regardless of isTestAttempt. Finished "0" with attempt "1"
            // gives RESUME TEST, and every other pair gives START NOW. The same three cases choose
            // the click behaviour below.
            if (isTestFinished.equals("1")) {
                viewHolder.startNowButton.setText("VIEW SOLUTIONS");
                viewHolder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_blue);
                viewHolder.startNowButton.setTextColor(context.getResources().getColor(R.color.blue));

            } else if (isTestFinished.equals("0") && isTestAttempt.equals("1")) {
                viewHolder.startNowButton.setText("RESUME TEST");
                viewHolder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_yellow);
                viewHolder.startNowButton.setTextColor(context.getResources().getColor(R.color.yellow));
            } else {
                viewHolder.startNowButton.setText("START NOW");
                viewHolder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_green);
                viewHolder.startNowButton.setTextColor(context.getResources().getColor(R.color.green));
            }


            // The listener captures this row's values at bind time. A recycled holder gets a new
            // listener on each bind, so clicks never use a previous row's data.
            viewHolder.startNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<TestCategoryDetail> testCategoryDetailList = new ArrayList<>();

                    // questionsNo and category are parallel comma lists. For example, "10, 5" and
                    // "Maths, General Knowledge" give two details, (Maths, 10) and
                    // (GeneralKnowledge, 5). replace removes inner spaces too, not just the ends.
                    String[] questionNoCategory = questionsNo.split(",");
                    String[] categories = category.split(",");

                    for (int i = 0; i < questionNoCategory.length; i++) {
                        TestCategoryDetail detail = new TestCategoryDetail();
                        detail.setCategory(categories[i].replace(" ", "").trim());
                        // A count that fails the ObjectUtil.notNull check becomes 0 instead of
                        // being parsed.
                        detail.setQuestionsNo(ObjectUtil.notNull(questionNoCategory[i].replace(" ", "").trim()) ? Integer.parseInt(questionNoCategory[i].replace(" ", "").trim()) : 0);
                        testCategoryDetailList.add(detail);
                    }

                    // The intent is built once, before the branch, so all three paths launch
                    // TestActivity with the same extras. Only the view-solution path adds
                    // isViewSolutions.
                    Intent intent = new Intent(context, TestActivity.class);
                    intent.putExtra("testId", testId);
                    intent.putExtra("questionsNo", questionsNo);
                    intent.putExtra("category", category);
                    intent.putExtra("categoryList", (Serializable) testCategoryDetailList);
                    intent.putExtra("testTime", testTime);
                    intent.putExtra("supportAdvance", supportAdvance);

                    // A finished test offers two choices. "Start New" deletes the saved test on
                    // the server first and launches only from the success callback. "View
                    // Solution" launches at once with isViewSolutions set.
                    if (isTestFinished.equals("1")) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_saved_test_options);
                        TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                        titleTextView.setText("Choose option");
                        TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                        messageTextView.setText("You already submitted this test, do you want to view solution?");
                        Button noButton = dialog.findViewById(R.id.noButton);
                        Button yesButton = dialog.findViewById(R.id.yesButton);
                        noButton.setText("Start New");
                        yesButton.setText("View Solution");

                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The activity starts only after the delete succeeds, so the new
                                // attempt never opens on top of the old saved answers. The error
                                // callback does nothing, and the dialog stays open.
                                new RunApi(context).post(new UserFunction().deleteSavedTest(new AppManager(context).getUserId(), testId), "Deleting saved questions...", new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject object) {
                                        dialog.dismiss();
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onErrorMessage(Context c, String message) {

                                    }
                                });
                            }
                        });

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                intent.putExtra("isViewSolutions", true);
                                context.startActivity(intent);
                            }
                        });

                        dialog.show();
                    } else if (isTestFinished.equals("0") && isTestAttempt.equals("1")) {

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_saved_test_options);
                        TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                        messageTextView.setText("You are in middle of this test, do you want to resume this test?");
                        Button noButton = dialog.findViewById(R.id.noButton);
                        Button yesButton = dialog.findViewById(R.id.yesButton);
                        noButton.setText("Start New");
                        yesButton.setText("Resume");
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new RunApi(context).post(new UserFunction().deleteSavedTest(new AppManager(context).getUserId(), testId), "Deleting saved questions...", new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject object) {
                                        dialog.dismiss();
                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onErrorMessage(Context c, String message) {

                                    }
                                });
                            }
                        });

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                context.startActivity(intent);
                            }
                        });
                        dialog.show();
                    } else {
                        // A test never attempted launches directly, with no dialog.
                        context.startActivity(intent);
                    }

                }
            });

            // Opens the purchase dialog for the adapter-wide courseId, whichever row was tapped.
            viewHolder.buyNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCourseDetail(courseId);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current, possibly filtered, list, so the visible row count follows the
        // filter.
        return jsonArray.length();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs off the main thread, so it builds the result alone; publishResults swaps it in.
                String charString = charSequence.toString();
                JSONArray result;
                // An empty query gives back the full list object itself, which clears any earlier
                // filter.
                if (charString.isEmpty()) {
                    result = jsonArrayOriginal;
                } else {
                    JSONArray filterArray = new JSONArray();
                    // case-insensitive match on the test name

                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        // Each row is tried alone, so a row without testName is left out of the
                        // result while the other rows are still matched.
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);

                            String testName = jsonObject.getString("testName").toLowerCase();

                            // For example, the query "Mock" matches a test named "Full mock test
                            // 1", because both sides are lowercased.
                            if (testName.contains(charString.toLowerCase())) {

                                filterArray.put(jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    result = filterArray;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the main thread, so swapping the shown list and notifying
                // happen together there.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Flow: post the courseInfo request, take the first entry of "courses", fill the buy dialog,
     * list the plans, then show the dialog and size its image. The dialog is shown only after
     * every JSON read succeeds. A missing key such as "plans" throws before dialog.show, so
     * nothing appears.
     */
    private void showCourseDetail(String courseId) {
        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // This local array shadows the adapter's jsonArray field; only its first
                    // course is used.
                    JSONArray jsonArray = object.getJSONArray("courses");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_buy_course);
                        ImageView imageView = dialog.findViewById(R.id.imageView);
                        TextView courseName = dialog.findViewById(R.id.courseName);
                        TextView courseAmountTextView = dialog.findViewById(R.id.courseAmount);
                        Button buyButton = dialog.findViewById(R.id.buyButton);
                        TextView courseDetailTextView = dialog.findViewById(R.id.courseDetailTextView);
                        TextView readMoreButton = dialog.findViewById(R.id.readMoreButton);
                        TableLayout planTableLayout = dialog.findViewById(R.id.table);

                        // The dialog is new on each call, so clearing the table leaves only the
                        // plan rows added below.
                        planTableLayout.removeAllViews();

                        JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                        final String cName = jsonObject.getString("courseName");
                        final String cImage = jsonObject.getString("courseImg");
                        String cPrice = jsonObject.getString("coursePrice");
                        // The course's own price is a first value. It is replaced below when the
                        // course has plans.
                        coursePrice = cPrice;
                        final String courseDetail = jsonObject.getString("courseDetail");

                        readMoreButton.setVisibility(View.GONE);
                        // Text longer than 200 characters is cut to its first 200 plus "..." and
                        // shows the read-more control. For example, a 350-character detail shows
                        // 200 characters at first.
                        if (ObjectUtil.notNull(courseDetail)) {
                            if (courseDetail.length() > 200) {
                                courseDetailTextView.setText(courseDetail.substring(0, 200) + "...");
                                readMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                courseDetailTextView.setText(courseDetail);
                            }
                        }
                        readMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button's current label is the toggle state: showing
                                // read_more means expand to full text, and anything else means
                                // collapse back to 200 characters.
                                if (readMoreButton.getText().toString().equals(context.getResources().getString(R.string.read_more))) {
                                    courseDetailTextView.setText(courseDetail);
                                    readMoreButton.setText(context.getResources().getString(R.string.read_less));
                                } else {
                                    courseDetailTextView.setText(courseDetail.substring(0, 200) + "...");
                                    readMoreButton.setText(context.getResources().getString(R.string.read_more));
                                }
                            }
                        });
                        courseName.setText(cName);
                        Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + cImage).placeholder(R.drawable.ic_list_placeholder).into(imageView);
                        courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                        Gson gson = new Gson();

                        PlanDetail[] planDetails = gson.fromJson(object.getJSONArray("plans").toString(), PlanDetail[].class);

                        if (planDetails != null && planDetails.length > 0) {


                            // Each plan gets its own inflated row. Rows are added in array order,
                            // so the last plan, preselected below, sits at the bottom of the
                            // table.
                            for (int i = 0; i < planDetails.length; i++) {
                                final PlanDetail planDetail = planDetails[i];

                                final View planView = LayoutInflater.from(context)
                                        .inflate(R.layout.plan_list_item, null, false);

                                TextView selectedAmountText = planView.findViewById(R.id.selectedAmountText);
                                TextView selectedMonthText = planView.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = planView.findViewById(R.id.selectedPlanImageView);

                                selectedAmountText.setText(planDetail.getAmount() + "/");
                                selectedMonthText.setText(planDetail.getPackageDisplayName());

                                // the last plan is selected by default
                                if (i == planDetails.length - 1) {
                                    coursePrice = planDetail.getAmount();
                                    courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }


                                // A tap clears the highlight on every row in the table, then marks
                                // this one, so exactly one arrow is highlighted at a time.
                                planView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        int count = planTableLayout.getChildCount();

                                        for (int i = 0; i < count; i++) {
                                            // The cast requires every child of the table to have a
                                            // RelativeLayout root, which the plan rows added in
                                            // this method must meet.
                                            RelativeLayout view = (RelativeLayout) planTableLayout.getChildAt(i);
                                            ImageView selectedPlanImageView = view.findViewById(R.id.selectedPlanImageView);
                                            selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow);
                                        }

                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);

                                        // Price and package id are updated together, so the buy
                                        // button always sends the pair from the same plan.
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                        AnimationUtil.animate(context, courseAmountTextView);
                                    }
                                });
                                planTableLayout.addView(planView);
                            }
                        }

                        // The dialog closes in every case, but payment starts only when the
                        // adapter's context is a BasePaymentActivity. It passes the course name
                        // with the price and package id selected at the moment of the click.
                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (context instanceof BasePaymentActivity)
                                    ((BasePaymentActivity) context).callPayment(courseId, cName, coursePrice, coursePackageId);
                            }
                        });

                        dialog.show();

                        // give the image container a 16:9 height once it has been measured
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                int height = (int) (imageContainerRelativeLayout.getMeasuredWidth() * 0.5625);
                                ViewGroup.LayoutParams layoutParams = imageContainerRelativeLayout.getLayoutParams();
                                layoutParams.height = height;
                                imageContainerRelativeLayout.setLayoutParams(layoutParams);
                            }
                        }, 10);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Both fields end up on the same new empty array, which drops any filter. The adapter is not
     * notified here.
     */
    public void clearAll() {
        jsonArray = new JSONArray();
        jsonArrayOriginal = jsonArray;
    }

    public void addData(JSONArray jsonArray) {
        // The page is appended to the full list, so rows a filter hides are kept. Appending resets
        // any active filter, since both fields now point at the merged full list.
        this.jsonArrayOriginal = this.jsonArray = LoadMoreRecyclerView.concatArray(this.jsonArrayOriginal, jsonArray);
    }

    /**
     * Holds the row's views, looked up once when the holder is created, so binding does no
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView freeOrPaidTextView;
        public TextView participantsCountTextView;
        public TextView testNameTextView;
        public TextView questionQuantityTextView;
        public RelativeLayout startNowRelativeLayout;
        public Button startNowButton;
        public Button buyNowButton;

        public ViewHolder(View v) {
            super(v);
            freeOrPaidTextView = v.findViewById(R.id.freeOrPaidTextView);
            participantsCountTextView = v.findViewById(R.id.participantsCountTextView);
            testNameTextView = v.findViewById(R.id.testNameTextView);
            questionQuantityTextView = v.findViewById(R.id.questionQuantityTextView);
            startNowRelativeLayout = v.findViewById(R.id.startNowRelativeLayout);
            startNowButton = v.findViewById(R.id.startNowButton);
            buyNowButton = v.findViewById(R.id.buyNowButton);
        }
    }
}
