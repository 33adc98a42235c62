/*
 * Shows a pager of course banners built from a JSON array, one page per entry, with each page's
 * image loaded by Picasso from the banner host plus the entry's "bannerPic". Tapping a page opens
 * the course playlist when the entry's "isPurchased" is "1". Otherwise it requests the course info
 * through RunApi and shows a purchase dialog with the course's details and its plans. The plan
 * chosen in that dialog is kept in the adapter fields coursePackageId and coursePrice. The
 * dialog's buy button reads those fields and hands them to DashboardActivity.callPayment, but only
 * when the context is a DashboardActivity.
 */
package co.lorrefen.study.trend1.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.PlayListActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingViewPageAdapter extends PagerAdapter {

    private Context context;
    private JSONArray jsonArray;
    private LayoutInflater inflater;
    /**
     * These fields hold the price and package id of the plan now selected in the purchase dialog.
     * They are written by the preselected last plan and by row taps, and read by the buy button.
     * Because they belong to the adapter, every dialog opened from any page shares them.
     */
    String coursePackageId, coursePrice;

    /**
     * The context is used to start activities and to host dialogs, so it must be able to do both.
     * A null jsonArray is allowed and gives an empty pager.
     */
    public SlidingViewPageAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This can cast the key object to a View because instantiateItem returns the page view
        // itself as its key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null array counts as zero pages instead of throwing.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The layout is inflated without attaching to the container because it is added explicitly
        // further down, once its data has been read.
        View imageLayout = inflater.inflate(R.layout.sliding_image_item, container, false);

        try {
            // A non-object entry or a missing key throws JSONException. That skips the image load,
            // the addView call and the click listener; the exception is only logged.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String imageName = jsonObject.getString("bannerPic");
            // The host constant and the file name are joined directly, with no separator inserted
            // between them.
            String imageUrl = UserFunction.BANNER_IMAGE_HOST + imageName;
            final String courseId = jsonObject.getString("courseId");
            // The flag is compared as the string "1". Any other value, such as "0", leads to the
            // purchase dialog.
            final String isPurchased = jsonObject.getString("isPurchased");
            ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.slidingImageView);
            Picasso.get().load(imageUrl)
                    .placeholder(R.drawable.ic_list_placeholder).into(imageView);

            container.addView(imageLayout, 0);
            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPurchased.equals("1")) {
                        Intent intent = new Intent(context, PlayListActivity.class);
                        intent.putExtra("courseId", courseId);
                        // A purchased course opens its playlist unfiltered, with tag id "0" and
                        // the activity name "allCourse".
                        intent.putExtra("tagId", "0");
                        intent.putExtra("activityName", "allCourse");
                        context.startActivity(intent);
                    } else {
                        showCourseDetail(courseId);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Page views are their own keys, so matching is a direct comparison with the returned
        // object.
        return view.equals(object);
    }

    /**
     * Pager state is not persisted: restoreState ignores its input and saveState returns null.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Posts the course-info request for the given id. When it succeeds, this builds the dialog
     * from the first element of "courses" and from the "plans" array. If "courses" is empty, no
     * dialog is shown.
     */
    private void showCourseDetail(final String selectedCourseId) {
        new RunApi(context).post(new UserFunction().courseInfo(selectedCourseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                try {
                    JSONArray courseJsonArray = response.getJSONArray("courses");
                    // A missing "courses" key throws JSONException from getJSONArray, which lands
                    // in the catch below and logs it.
                    if (courseJsonArray != null && courseJsonArray.length() > 0) {
                        //course is not purchased then show popup
                        final Dialog courseDetailDialog = new Dialog(context);
                        // Removing the title and making the window background transparent leaves
                        // only the dialog_buy_course layout visible.
                        courseDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        courseDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        courseDetailDialog.setContentView(R.layout.dialog_buy_course);

                        ImageView courseImageView = courseDetailDialog.findViewById(R.id.imageView);
                        TextView courseNameTextView = courseDetailDialog.findViewById(R.id.courseName);
                        final TextView courseAmount = courseDetailDialog.findViewById(R.id.courseAmount);
                        final Button buyButton = courseDetailDialog.findViewById(R.id.buyButton);
                        final TextView courseDetailTextView = courseDetailDialog.findViewById(R.id.courseDetailTextView);
                        final TextView readMoreButton = courseDetailDialog.findViewById(R.id.readMoreButton);
                        final TableLayout tableLayout = courseDetailDialog.findViewById(R.id.table);

                        // The table is cleared before any plan rows are added. This makes each
                        // child of the table a plan row, which the row tap handler depends on when
                        // it resets icons.
                        tableLayout.removeAllViews();
                        JSONObject jsonObject1 = (JSONObject) courseJsonArray.get(0);
                        String courseName = jsonObject1.getString("courseName");
                        String courseImage = jsonObject1.getString("courseImg");
                        // This is the course's own price, and it is only shown if no plan is
                        // preselected. The last plan's amount replaces it further down.
                        coursePrice = jsonObject1.getString("coursePrice");
                        String courseDetail = jsonObject1.getString("courseDetail");

                        readMoreButton.setVisibility(View.GONE);
                        if (ObjectUtil.notNull(courseDetail)) {
                            // Long text is cut to 200 characters plus "...", and the read-more
                            // button is shown. For example, a 250-character detail shows its first
                            // 200 characters. A detail of 200 characters or fewer is shown whole,
                            // and the button stays hidden.
                            if (courseDetail.length() > 200) {
                                courseDetailTextView.setText(courseDetail.substring(0, 200) + "...");
                                readMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                courseDetailTextView.setText(courseDetail);
                            }
                        }

                        /**
                         * readmore button click
                         */
                        readMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The toggle state is read from the button's current label. If it
                                // equals read_more, the full text is shown and the label becomes
                                // read_less; otherwise the text is cut back. The button is only
                                // visible for details longer than 200 characters, so substring(0,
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

                        //setbackguard image
                        final String imageUrl = UserFunction.COURSE_IMAGE_HOST + courseImage;
                        Picasso.get().load(imageUrl)
                                .placeholder(R.drawable.ic_list_placeholder).into(courseImageView);

                        //set price
                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                        //show plans
                        JSONArray plansJsonArray = response.getJSONArray("plans");
                        // Gson maps the plans array onto PlanDetail objects. A missing "plans" key
                        // throws from getJSONArray before show() is reached, so no dialog appears.
                        PlanDetail[] planDetails = new Gson().fromJson(plansJsonArray.toString(), PlanDetail[].class);
                        if (planDetails != null && planDetails.length > 0) {
                            for (int i = 0; i < planDetails.length; i++) {
                                final PlanDetail planDetail = planDetails[i];

                                View rowView = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);


                                TextView selectedAmountText = rowView.findViewById(R.id.selectedAmountText);
                                TextView selectedMonthText = rowView.findViewById(R.id.selectedMonthText);
                                ImageView selectedPlanImageView = rowView.findViewById(R.id.selectedPlanImageView);

                                //set data in textview
                                String packageDisplayDuration = planDetail.getPackageDisplayName();
                                String price = planDetail.getAmount();

                                selectedAmountText.setText(price + "/");
                                selectedMonthText.setText(packageDisplayDuration);

                                // the last plan is preselected
                                if (i == planDetails.length - 1) {
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePrice = planDetail.getAmount();

                                    courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    coursePackageId = planDetail.getCoursePackageId();

                                }

                                rowView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // A tap first resets the icon on every row in the table,
                                        // then marks the tapped row. This keeps exactly one row
                                        // marked, and the shared fields then hold that row's plan.
                                        for (int j = 0; j < tableLayout.getChildCount(); j++) {
                                            ImageView tapImageView = tableLayout.getChildAt(j).findViewById(R.id.selectedPlanImageView);
                                            tapImageView.setImageResource(R.drawable.ic_double_arrow);
                                        }
                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                        // The amount is animated after each change so that the new
                                        // price is noticeable.
                                        AnimationUtil.animate(context, courseAmount);
                                    }
                                });
                                tableLayout.addView(rowView);
                            }
                        }

                        //buy button click
                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog closes in every case, and payment only starts when
                                // the context is a DashboardActivity. The values passed are those
                                // in the shared fields at the time of the tap.
                                courseDetailDialog.dismiss();
                                if (context instanceof DashboardActivity) {
                                    ((DashboardActivity) context).callPayment(selectedCourseId, courseName, coursePrice, coursePackageId);
                                }
                            }
                        });

                        courseDetailDialog.show();
                        // resize the image container to a 16:9 ratio once it has been measured
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout relativeLayout = courseDetailDialog.findViewById(R.id.imageContainerRelativeLayout);
                                int width = relativeLayout.getMeasuredWidth();
                                int height = (int) (width * 0.5625);
                                ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
                                params.height = height;
                                relativeLayout.setLayoutParams(params);
                            }
                        }, 10);
                    }
                } catch (JSONException e) {
                    // JSON errors are only logged. If one is thrown before show(), no dialog
                    // appears.
                    e.printStackTrace();
                }
            }
        });
    }
}
