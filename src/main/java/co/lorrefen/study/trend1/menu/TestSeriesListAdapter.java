/*
 * Shows a searchable list of test-series courses, one row per JSONObject in a JSONArray, and lets
 * each row open its tests or a purchase dialog. onBindViewHolder reads each row's keys and decides
 * whether the row opens TestDetailListActivity or shows a Buy Now button that calls
 * showCourseDetail. getFilter narrows jsonArray by course name, while jsonArrayOriginal keeps the
 * full list to search. showCourseDetail posts a course-info request and, on success, builds a
 * dialog of plans. The plan picked there is kept in the shared coursePrice and coursePackageId
 * fields, which the dialog's buy button hands to BasePaymentActivity.callPayment.
 */
package co.lorrefen.study.trend1.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestDetailListActivity;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSeriesListAdapter extends RecyclerView.Adapter<TestSeriesListAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * The array being shown and counted by getItemCount; publishResults replaces it with each
     * filter result.
     */
    private JSONArray jsonArray;
    /**
     * The full list that every filter pass searches; an empty query restores this exact instance.
     */
    private JSONArray jsonArrayOriginal;
    private String fetchType;

    /**
     * Both list fields start as the same array instance, so the first filter pass searches
     * everything passed in. The context is used to start activities, to build dialogs and, when it
     * is a BasePaymentActivity, to start payment.
     */
    public TestSeriesListAdapter(@NonNull Context context, JSONArray jsonArray, String fetchType) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.fetchType = fetchType;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_series_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        try {
            // A missing key makes getString throw JSONException, which skips the rest of this
            // bind, so the holder keeps the text, image and listeners it had for its previous row.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String courseName = jsonObject.getString("courseName");
            String courseImage = jsonObject.getString("courseImg");
            String courseId = jsonObject.getString("courseId");
            String isPurchased = jsonObject.getString("isPurchased");
            String access = jsonObject.getString("access");

            holder.courseNameTextView.setText(courseName);

            // An empty image name clears the view, so a recycled holder shows no earlier picture.
            if (courseImage != null && !"".equals(courseImage)) {
                String finalImage = UserFunction.COURSE_IMAGE_HOST + courseImage;
                Picasso.get()
                        .load(finalImage)
                        .into(holder.courseImageView);
            } else {
                Picasso.get().cancelRequest(holder.courseImageView);
                holder.courseImageView.setImageDrawable(null);
            }

            // A row is locked when access is anything but "0" and isPurchased is anything but "1".
            // For example, access "1" with isPurchased "0" shows Buy Now, while access "0" or
            // isPurchased "1" opens the test list. The locked branch clears the row click so that
            // a recycled holder drops a listener from an earlier unlocked row.
            if (!access.equals("0") && !isPurchased.equals("1")) {
                holder.buyNowButton.setVisibility(View.VISIBLE);
                holder.arrowImageView.setVisibility(View.GONE);
                holder.relativeLayout.setOnClickListener(null);
            } else {
                holder.buyNowButton.setVisibility(View.GONE);
                holder.arrowImageView.setVisibility(View.VISIBLE);
                // The listener captures this row's courseId and courseName and passes them as the
                // extras "courseId" and "label".
                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TestDetailListActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("label", courseName);
                        context.startActivity(intent);
                    }
                });
            }

            // This listener is set on every row, but the button is visible only on locked rows.
            holder.buyNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCourseDetail(courseId);

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the array currently shown, which after filtering can be shorter than the
        // original.
        return jsonArray.length();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter; the filters share state only through the adapter's two
        // array fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // Runs on the filter's worker thread, so the shown list is left to publishResults.
                JSONArray result;
                if (charString.isEmpty()) {
                    // The original instance itself is returned, not a copy.
                    result = jsonArrayOriginal;
                } else {
                    JSONArray filteredArray = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String courseName = jsonObject.getString("courseName");
                            // Case-insensitive substring match, so the query "bio" keeps "Biology
                            // Test". The kept entries are the same JSONObject instances as in the
                            // original. A row without courseName is left out and its exception is
                            // logged.
                            if (courseName.toLowerCase().contains(charString.toLowerCase()))
                                filteredArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    result = filteredArray;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread: it swaps in the result array and redraws every row.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views looked up once per inflated row and reused across binds.
         */
        public ImageView courseImageView, arrowImageView;
        public TextView courseNameTextView;
        public Button buyNowButton;
        public RelativeLayout relativeLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            courseImageView = itemView.findViewById(R.id.courseImageView);
            courseNameTextView = itemView.findViewById(R.id.courseNameTextView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            buyNowButton = itemView.findViewById(R.id.buyNowButton);
            arrowImageView = itemView.findViewById(R.id.arrowImageView);
        }
    }

    /**
     * Plan state shared by the dialog callbacks. The preselected plan or the last tapped plan sets
     * these fields, and the buy button reads them. Because they are adapter fields, each new
     * dialog overwrites them.
     */
    String coursePackageId, coursePrice;

    /**
     * Requests course info for courseId. The dialog is built only in onSuccess, and only when the
     * "courses" array has at least one entry.
     */
    private void showCourseDetail(String courseId) {
        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                try {
                    JSONArray courses = data.getJSONArray("courses");
                    if (courses != null && courses.length() > 0) {

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_buy_course);

                        ImageView courseImageView = dialog.findViewById(R.id.imageView);
                        TextView courseNameTextView = dialog.findViewById(R.id.courseName);
                        TextView courseAmount = dialog.findViewById(R.id.courseAmount);
                        Button button = dialog.findViewById(R.id.buyButton);
                        TextView courseDetailTextView = dialog.findViewById(R.id.courseDetailTextView);
                        TextView readMoreButton = dialog.findViewById(R.id.readMoreButton);
                        TableLayout planListTableLayout = dialog.findViewById(R.id.table);
                        // Empties the plan table before plan rows are added, so the only children
                        // are the rows built below.
                        planListTableLayout.removeAllViews();

                        // Only the first course in the response is used.
                        JSONObject course = (JSONObject) courses.get(0);

                        final String courseName = course.getString("courseName");
                        final String courseImage = course.getString("courseImg");
                        // coursePrice starts at the course's own price; the preselected plan below
                        // replaces it when plans exist.
                        coursePrice = course.getString("coursePrice");
                        final String courseDetail = course.getString("courseDetail");

                        readMoreButton.setVisibility(View.GONE);
                        if (ObjectUtil.notNull(courseDetail)) {
                            // A detail text longer than 200 characters is cut to its first 200
                            // characters plus "..." and the read-more button is shown. For
                            // example, 250 characters show 200 plus the ellipsis. A detail that
                            // fails ObjectUtil.notNull leaves the text view as the layout set it.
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
                                // Toggles by comparing the button's current label with the
                                // read_more string. On a match it shows the full text and switches
                                // the label to read_less; otherwise it truncates again. The button
                                // is visible only for details over 200 characters, so substring(0,
                                // 200) stays in range.
                                if (readMoreButton.getText().toString().equals(context.getResources().getString(R.string.read_more))) {
                                    courseDetailTextView.setText(courseDetail);
                                    readMoreButton.setText(context.getResources().getString(R.string.read_less));

                                } else {
                                    courseDetailTextView.setText(courseDetail.substring(0, 200) + "...");
                                    readMoreButton.setText(context.getResources().getString(R.string.read_more));
                                }
                            }
                        });

                        courseNameTextView.setText(courseName);
                        Picasso.get()
                                .load(UserFunction.COURSE_IMAGE_HOST + courseImage)
                                .placeholder(R.drawable.ic_list_placeholder)
                                .into(courseImageView);

                        // The currency string from R.string.Rs is parsed with Html.fromHtml and
                        // joined to the price as plain text.
                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                        // set plan list
                        JSONArray plansArray = data.getJSONArray("plans");
                        Gson gson = new Gson();
                        // Gson maps each element of "plans" onto PlanDetail. A missing "plans" key
                        // throws JSONException before any plan row is added, and the dialog is
                        // then never shown.
                        PlanDetail[] planDetailArray = gson.fromJson(plansArray.toString(), PlanDetail[].class);

                        if (planDetailArray != null && planDetailArray.length > 0) {
                            for (int j = 0; j < planDetailArray.length; j++) {
                                PlanDetail planDetail = planDetailArray[j];
                                View planView = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);

                                TextView amountText = planView.findViewById(R.id.selectedAmountText);
                                TextView monthText = planView.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = planView.findViewById(R.id.selectedPlanImageView);

                                amountText.setText(planDetail.getAmount() + "/");
                                monthText.setText(planDetail.getPackageDisplayName());

                                // The last plan is preselected: it sets the shown price,
                                // coursePackageId and the selected arrow. With three plans, for
                                // example, the third is the default.
                                if (j == planDetailArray.length - 1) {
                                    coursePrice = planDetail.getAmount();
                                    courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }

                                planView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Resets every row's arrow to the unselected icon before
                                        // marking this one. Each table child is cast to
                                        // RelativeLayout, so the root of plan_list_item must be a
                                        // RelativeLayout.
                                        for (int i = 0; i < planListTableLayout.getChildCount(); i++) {
                                            RelativeLayout planRow = (RelativeLayout) planListTableLayout.getChildAt(i);
                                            ImageView rowPlanImageView = planRow.findViewById(R.id.selectedPlanImageView);
                                            rowPlanImageView.setImageResource(R.drawable.ic_double_arrow);
                                        }

                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                                        AnimationUtil.animate(context, courseAmount);
                                    }
                                });

                                planListTableLayout.addView(planView);
                            }
                        }

                        // Dismisses the dialog, then starts payment only when the context is a
                        // BasePaymentActivity. Payment uses the current coursePrice and
                        // coursePackageId. Only a plan sets coursePackageId, so with no plans it
                        // keeps whatever value it held before.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (context instanceof BasePaymentActivity) {
                                    ((BasePaymentActivity) context).callPayment(courseId, courseName, coursePrice, coursePackageId);
                                }
                            }
                        });

                        dialog.show();
                        // After 10 ms, once the shown dialog has been measured, sets the image
                        // container's height to 0.5625 of its width, a 16:9 ratio. For example, a
                        // width of 1080 px gives 607.5, cast to a height of 607.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                int height = (int) (imageContainerRelativeLayout.getMeasuredWidth() * 0.5625);
                                ViewGroup.LayoutParams params = imageContainerRelativeLayout.getLayoutParams();
                                params.height = height;
                                imageContainerRelativeLayout.setLayoutParams(params);
                            }
                        }, 10);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
