/*
 * Binds a JSON array of course objects into RecyclerView rows showing name, price, picture, and
 * buy or playlist buttons, with a case-insensitive name filter over the full list. For a course
 * not yet bought, the row offers a Buy button. That button fetches course info and opens a dialog
 * listing the course's plans. For a course already bought, the Buy button is hidden and the row
 * may show an expiry date instead. The dialog's plan rows and its Buy button share the coursePrice
 * and coursePackageId fields, so the plan selected last is what the Buy button passes to the
 * hosting activity's callPayment.
 */
package co.lorrefen.study.trend1.encypt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.AllCoursesActivity;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TagsActivity;
import co.lorrefen.study.trend1.TopCoursesActivity;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.players.exo.model.DateTimeUtil;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCoursesAdapter extends RecyclerView.Adapter<AllCoursesAdapter.ViewHolder> implements Filterable {
    private Context context;
    /**
     * Rows currently shown. publishResults replaces this with a filtered array, and getItemCount
     * and onBindViewHolder read it.
     */
    private JSONArray jsonArray;
    /**
     * The unfiltered source that the filter always searches. It starts as the same array instance
     * given to the constructor, so an empty query shows the full list again.
     */
    private JSONArray jsonArrayOriginal;
    /**
     * Selection state of the open buy dialog. It is set from the preselected last plan,
     * overwritten on each plan click, and read when the dialog's Buy button is pressed.
     */
    String coursePrice, coursePackageId;
    /**
     * Forwarded unchanged to TagsActivity when a row's playlist button is tapped.
     */
    private String activityName;
    /**
     * Chooses the row layout. When true, it also narrows each row to 80% of the display width.
     */
    private boolean latestCourse;

    /**
     * Same as the four-argument form with latestCourse false, giving the standard row layout and
     * full-width rows.
     */
    public AllCoursesAdapter(Context context, JSONArray jsonArray, String activityName) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.latestCourse = false;
    }

    public AllCoursesAdapter(Context context, JSONArray jsonArray, String activityName, boolean latestCourse) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.latestCourse = latestCourse;
    }

    @Override
    public AllCoursesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type. The layout comes from latestCourse, which stays fixed for
        // the adapter's lifetime.
        View v = LayoutInflater.from(parent.getContext()).
                inflate(latestCourse ? R.layout.item_all_courses_new_latest_course : R.layout.item_all_courses, parent, false);
        return new AllCoursesAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final AllCoursesAdapter.ViewHolder holder, int position) {
        try {
            // A missing key throws JSONException, caught at the end, so every binding step after
            // the failing read is skipped for this row.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String courseId = jsonObject.getString("id");
            final String courseName = jsonObject.getString("courseName");
            String strikeoutPrice = jsonObject.getString("strikeoutPrice");
            // A local value, separate from the coursePrice field that the dialog uses.
            String coursePrice = jsonObject.getString("coursePrice");
            String expiryDate = null;
            if (jsonObject.has("expiryDate"))
                expiryDate = jsonObject.getString("expiryDate");
            holder.courseName.setText(courseName);
            // The struck-through old price appears only when both prices are present and the old
            // one is higher. For example, strikeoutPrice 999 with coursePrice 499 shows 999
            // crossed out, while 499 with 499 hides it.
            if (ObjectUtil.notNull(strikeoutPrice) && ObjectUtil.notNull(coursePrice)) {
                if (Float.parseFloat(strikeoutPrice) > Float.parseFloat(coursePrice)) {
                    holder.strikeoutPriceTextView.setVisibility(View.VISIBLE);
                    holder.strikeoutPriceTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + strikeoutPrice);
                    holder.strikeoutPriceTextView.setPaintFlags(holder.strikeoutPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    // Hidden explicitly in both other branches, so a recycled holder that showed a
                    // struck price for another course does not keep it.
                    holder.strikeoutPriceTextView.setVisibility(View.GONE);
                }
            } else {
                holder.strikeoutPriceTextView.setVisibility(View.GONE);
            }
            holder.courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
            // Without an image name the view is cleared and gets a grey background, so a recycled
            // holder shows no earlier course's picture.
            if (jsonObject.has("courseImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("courseImg")))
                Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + jsonObject.getString("courseImg")).placeholder(R.drawable.ic_list_placeholder).resize(640, 360).centerCrop().into(holder.imageView);
            else {
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            // An assignedId that reads as the text "null" marks a course not yet bought, and Buy
            // is shown. Any other value counts as bought: Buy is hidden, and a present expiry date
            // replaces the price with "Expiry Date : " plus the date DateTimeUtil formats.
            if (jsonObject.getString("assignedId") != null && "null".equals(jsonObject.getString("assignedId"))) {
                holder.buyButton.setVisibility(View.VISIBLE);
                holder.buyButton.setText("Buy");
                holder.buyButton.setBackgroundResource(R.drawable.button_buy_bg);
                holder.playListButton.setBackgroundResource(R.drawable.button_buy_bg);
            } else if (jsonObject.getString("assignedId") != null) {
                if(ObjectUtil.notNull(expiryDate)){
                    holder.courseAmount.setText("Expiry Date : " + DateTimeUtil.convertDBDateToUIDate(expiryDate));
                }
                holder.buyButton.setText("Upgrade");
                holder.buyButton.setVisibility(View.GONE);
                holder.buyButton.setBackgroundResource(R.drawable.button_upgrade_bg);
                holder.playListButton.setBackgroundResource(R.drawable.button_purchased_bg);
            }
            // Listeners are reassigned on every bind, so the captured courseId always matches the
            // course this holder now shows.
            holder.playListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TagsActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("activityName", activityName);
                    context.startActivity(intent);
                }
            });
            // Buy loads course details from the server before any dialog appears; see
            // showCourseInfo.
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCourseInfo(courseId);
                }
            });
            // Row width is 80% of the default display width; for example, 1080 px gives 864. The
            // int cast drops any fraction.
            if (latestCourse) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int width = (int) (display.getWidth() * 0.80);
                ViewGroup.LayoutParams layoutParams = holder.mainLinearLayout.getLayoutParams();
                layoutParams.width = width;
                holder.mainLinearLayout.setLayoutParams(layoutParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a course-info request and, on success, builds the buy dialog from the first entry of
     * "courses" and from the "plans" array. An empty course list shows no dialog. A missing
     * "courses" key throws, is printed, and also shows none.
     */
    private void showCourseInfo(final String courseId) {
        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    final JSONArray jsonArray = jsonObject.getJSONArray("courses");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_buy_course);
                        ImageView imageView = dialog.findViewById(R.id.imageView);
                        final TextView courseName = dialog.findViewById(R.id.courseName);
                        final TextView courseAmount = dialog.findViewById(R.id.courseAmount);
                        final TextView courseDetailTextView = dialog.findViewById(R.id.courseDetailTextView);
                        final TextView readMoreButton = dialog.findViewById(R.id.readMoreButton);
                        Button buyButton = dialog.findViewById(R.id.buyButton);
                        final TableLayout tableLayout = dialog.findViewById(R.id.table);
                        // Starts the table empty so it holds only the plan rows added below.
                        tableLayout.removeAllViews();
                        JSONObject jsonObject1 = (JSONObject) jsonArray.get(0);
                        final String coursename = jsonObject1.getString("courseName");
                        String courseImageName = jsonObject1.getString("courseImg");
                        coursePrice = jsonObject1.getString("coursePrice");
                        final String courseDetail = jsonObject1.getString("courseDetail");
                        // Read more starts hidden. It is shown only when the detail is longer than
                        // 200 characters, and then the text is cut to its first 200 characters
                        // plus "...".
                        readMoreButton.setVisibility(View.GONE);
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
                                // Toggles on the button's current text: read_more expands to the
                                // full detail, and anything else collapses back. The collapse
                                // branch can run only after the button was shown, so the detail is
                                // over 200 characters there and substring cannot fail.
                                if (readMoreButton.getText().toString().equals(context.getResources().getString(R.string.read_more))) {
                                    courseDetailTextView.setText(courseDetail);
                                    readMoreButton.setText(context.getResources().getString(R.string.read_less));
                                } else {
                                    courseDetailTextView.setText(courseDetail.substring(0, 200) + "...");
                                    readMoreButton.setText(context.getResources().getString(R.string.read_more));
                                }
                            }
                        });
                        courseName.setText(coursename);
                        Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + courseImageName).placeholder(R.drawable.ic_list_placeholder).into(imageView);
                        // The course's own price is shown first. If any plan exists, the
                        // preselected last plan replaces it below.
                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                        // Gson maps each entry of "plans" to a PlanDetail. With no plans, the
                        // table stays empty and coursePrice keeps the course's own price.
                        PlanDetail[] arrayPlanDetail = new Gson().fromJson(jsonObject.getJSONArray("plans").toString(), PlanDetail[].class);
                        if (arrayPlanDetail != null && arrayPlanDetail.length > 0) {
                            for (int i = 0; i < arrayPlanDetail.length; i++) {
                                final PlanDetail planDetail = arrayPlanDetail[i];
                                final View view = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);
                                final TextView selectedAmountTextView = view.findViewById(R.id.selectedAmountText);
                                final TextView selectedTypeTextView = view.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = view.findViewById(R.id.selectedPlanImageView);
                                selectedAmountTextView.setText(planDetail.getAmount() + "/");
                                selectedTypeTextView.setText(planDetail.getPackageDisplayName());
                                // The last plan is preselected: its amount replaces the displayed
                                // price and its package id becomes the selection. For example,
                                // plans priced 199 and 499 open with 499 marked.
                                if (i == arrayPlanDetail.length - 1) {
                                    coursePrice = planDetail.getAmount();
                                    courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clears the selected marker on every row in the table,
                                        // then marks this one, so after a click exactly one plan
                                        // shows as selected.
                                        for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                            RelativeLayout child = (RelativeLayout) tableLayout.getChildAt(i);
                                            final ImageView selectedPlanImageView = child.findViewById(R.id.selectedPlanImageView);
                                            selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow);
                                        }
                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        // Updates the shared selection that the dialog's Buy
                                        // button reads, then zooms the amount text through
                                        // AnimationUtil.
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                        AnimationUtil.animate(context, courseAmount);
                                    }
                                });
                                tableLayout.addView(view);
                            }
                        }
                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismisses first, then hands the selection to the hosting
                                // activity. If the context is none of the three activity types,
                                // the dialog just closes and no payment starts.
                                dialog.dismiss();
                                if (context instanceof AllCoursesActivity)
                                    ((AllCoursesActivity) context).callPayment(courseId, coursename, coursePrice, coursePackageId);
                                else if (context instanceof TopCoursesActivity)
                                    ((TopCoursesActivity) context).callPayment(courseId, coursename, coursePrice, coursePackageId);
                                else if (context instanceof DashboardActivity)
                                    ((DashboardActivity) context).callPayment(courseId, coursename, coursePrice, coursePackageId);
                            }
                        });
                        dialog.show();
                        // Runs after a short delay so the container has been measured once the
                        // dialog is showing. Its height is then set to 16:9 of its width; for
                        // example, a measured width of 1000 gives 562.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout mRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                final double aspectRatio = 0.5625;    // 16:9 = 0.5625, 4:3 = 0.75,  21:9 = 0.42857
                                int mHeight = (int) (mRelativeLayout.getMeasuredWidth() * aspectRatio);
                                ViewGroup.LayoutParams vlp = mRelativeLayout.getLayoutParams();
                                vlp.height = mHeight;
                                mRelativeLayout.setLayoutParams(vlp);
                            }
                        }, 10);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array counts as empty.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    /**
     * Holds the row's views, looked up once per inflated layout. mainLinearLayout is resized only
     * when latestCourse is set.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView courseName, strikeoutPriceTextView, courseAmount;
        public Button buyButton, playListButton;
        public LinearLayout mainLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            courseName = itemView.findViewById(R.id.courseName);
            strikeoutPriceTextView = itemView.findViewById(R.id.strikeoutPriceTextView);
            courseAmount = itemView.findViewById(R.id.courseAmount);
            buyButton = itemView.findViewById(R.id.buyButton);
            playListButton = itemView.findViewById(R.id.playListButton);
            mainLinearLayout = itemView.findViewById(R.id.mainLinearLayout);
        }
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter on each call. Matching is a case-insensitive substring test on
        // courseName; for example, "java" matches "Core Java". An empty query returns the original
        // array itself.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray result;
                if (charString.isEmpty()) {
                    result = jsonArrayOriginal;
                } else {
                    JSONArray jsonArrayTemp = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String courseName = jsonObject.getString("courseName");
                            if (courseName.toLowerCase().contains(charString.toLowerCase())) {
                                jsonArrayTemp.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            // An entry without a readable courseName is left out of the result.
                            e.printStackTrace();
                        }
                    }
                    // Built on the filter's worker thread; only publishResults, on the main
                    // thread, swaps it into jsonArray.
                    result = jsonArrayTemp;

                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown array and redraws every row. jsonArrayOriginal is untouched,
                // so later queries still search the full list.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
