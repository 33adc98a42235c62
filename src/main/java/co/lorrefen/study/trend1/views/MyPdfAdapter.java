/*
 * Binds a JSON array of PDF entries to list rows. Each row shows a title, an icon for the download
 * mode, and view and download actions. Access depends on activityName. For "myCourse", both
 * actions always proceed. For "allCourse", they proceed only for free or purchased entries;
 * otherwise the course is fetched and a purchase dialog is shown. That dialog lists plans, and the
 * chosen plan is written into coursePrice and coursePackageId, which the buy button passes to the
 * fragment's callPayment. Filtering swaps the displayed array for a title-matched subset of the
 * original.
 */
package co.lorrefen.study.trend1.views;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.type.DownloadMode;
import co.lorrefen.study.trend1.util.DownloadTask;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class MyPdfAdapter extends RecyclerView.Adapter<MyPdfAdapter.ViewHolder> implements Filterable {

    /**
     * The array currently shown; the filter replaces it, while jsonArrayOriginal keeps the full
     * list that every search starts from.
     */
    private JSONArray jsonArray;
    private Context context;
    private JSONArray jsonArrayOriginal;
    private String activityName;
    private String courseId;
    private PdfFragmentTabView pdfFragmentTabView;
    /**
     * Written by the purchase dialog when it opens and on each plan click, and read when Buy is
     * pressed.
     */
    String coursePackageId;
    String coursePrice;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView pdfNameTextView;
        public RelativeLayout viewPdfRelativeLayout;
        public RelativeLayout downloadPdfRelativeLayout;
        public View dividerLine;
        public View greenTickView;

        public ViewHolder(View itemView) {
            super(itemView);
            pdfNameTextView = itemView.findViewById(R.id.pdfNameTextView);
            viewPdfRelativeLayout = itemView.findViewById(R.id.viewPdfRelativeLayout);
            downloadPdfRelativeLayout = itemView.findViewById(R.id.downloadPdfRelativeLayout);
            dividerLine = itemView.findViewById(R.id.dividerLine);
            greenTickView = itemView.findViewById(R.id.greenTickView);
        }
    }

    /**
     * Both arrays start as the same reference, so the unfiltered list is exactly what was passed
     * in.
     */
    public MyPdfAdapter(Context context, PdfFragmentTabView pdfFragmentTabView, JSONArray jsonArray, String activityName, String courseId) {
        this.context = context;
        this.pdfFragmentTabView = pdfFragmentTabView;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.courseId = courseId;
    }


    @Override
    public MyPdfAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_pdf, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyPdfAdapter.ViewHolder holder, int position) {

        try {
            // Every key read here is required. A missing one throws, and the catch below skips the
            // rest of this row's setup, including its click listeners.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String pdfFile = jsonObject.getString("pdfFile");
            String pdfTitle = jsonObject.getString("pdfTitle");
            String access = jsonObject.getString("access");
            String isPurchased = jsonObject.getString("isPurchased");

            int downloadMode = jsonObject.getInt("downloadMode");

            holder.pdfNameTextView.setText(pdfTitle);

            // Only the private mode gets the private icon; every other value shows the public
            // icon.
            if(downloadMode == DownloadMode.DOWNLOAD_PRIVATE.getValue()) {
                holder.greenTickView.setBackgroundResource(R.drawable.ic_private);
            }else{
                holder.greenTickView.setBackgroundResource(R.drawable.ic_public);
            }

            // Hides the divider under the last row. This uses the current, possibly filtered,
            // count, so the last match loses its divider.
            if(position == getItemCount()-1){
                holder.dividerLine.setVisibility(View.GONE);
            }else{
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

            holder.viewPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Activity names other than "myCourse" and "allCourse", or a null name, make
                    // the click do nothing.
                    if(ObjectUtil.notNull(activityName) && activityName.equals("myCourse")) {
                        Intent intent = new Intent(context, PDF_View.class);
                        intent.putExtra("pdf", UserFunction.PDF_HOST + pdfFile);
                        context.startActivity(intent);
                    }else{
                        if(ObjectUtil.notNull(activityName) && activityName.equals("allCourse")) {
                            // In "allCourse", a row opens when access is "0" or isPurchased is
                            // "1". Otherwise the click fetches course info and shows the buy
                            // dialog instead of the PDF.
                            if(access.equals("0") || isPurchased.equals("1")) {
                                Intent intent = new Intent(context, PDF_View.class);
                                intent.putExtra("pdf", UserFunction.PDF_HOST + pdfFile);
                                context.startActivity(intent);
                            }else{
                                showCourseInfo(courseId);
                            }
                        }
                    }
                }
            });

            holder.downloadPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(ObjectUtil.notNull(activityName) && activityName.equals("myCourse")) {
                        // The title gets a ".pdf" suffix for the saved file name; the gating
                        // matches the view button.
                        downloadPDF(pdfFile, pdfTitle+".pdf", downloadMode);
                    }else{
                        if(ObjectUtil.notNull(activityName) && activityName.equals("allCourse")) {
                            if(access.equals("0") || isPurchased.equals("1")) {
                                downloadPDF(pdfFile, pdfTitle+".pdf", downloadMode);
                            }else{
                                showCourseInfo(courseId);
                            }
                        }
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list rather than throwing.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                JSONArray result;
                // An empty query restores the full original list, undoing any earlier narrowing.
                if (charString.isEmpty()) {
                    result = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jobj = jsonArrayOriginal.getJSONObject(i);
                            String pdfTitle = jobj.getString("pdfTitle");
                            String targetPdfTitle = charSequence.toString();
                            // The match is a case-insensitive substring test: the query "ch"
                            // matches "Chapter 1". Entries without pdfTitle are logged and left
                            // out.
                            if (pdfTitle.toLowerCase().contains(targetPdfTitle.toLowerCase())) {
                                filteredList.put(jobj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Built on the filter's worker thread; publishResults sets jsonArray on the
                    // main thread.
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the filtered array and redraws all rows. jsonArrayOriginal stays
                // untouched for the next query.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Needs both storage permissions first; if either is missing, it requests them and downloads
     * nothing on this click. With no connection, it silently does nothing. The public mode
     * downloads directly through DownloadTask. Any other mode opens the downloads screen on tab 1,
     * with the URL, title and id as extras and an empty image.
     */
    private void downloadPDF(String pdfFileId, String pdfTitle, int downloadMode) {
        // Uses the same host-plus-file URL the viewer opens.
        String videoStreamURL = UserFunction.PDF_HOST + pdfFileId;

        if (hasFilePermission()) {
            if (Util.isInternetConnected(context)) {
                if(downloadMode == DownloadMode.DOWNLOAD_PUBLIC.getValue()) {
                    new DownloadTask(context, videoStreamURL, pdfTitle);
                }else{
                    Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("videoStreamURL", videoStreamURL);
                    intent.putExtra("downloadType", "PDF");
                    intent.putExtra("videoTitle", pdfTitle);
                    intent.putExtra("videoId", pdfFileId);
                    intent.putExtra("videoImg", "");

                    intent.putExtra("selectedTab", 1);
                    context.startActivity(intent);
                }
            }
        } else {
            requestFilePermission();
        }
    }

    private boolean hasFilePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String permission : permissions) {
            // Returns false at the first permission that is not granted.
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestFilePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request goes through the fragment, so the result arrives there under
        // FILE_ACCESS_REQUEST_CODE.
        pdfFragmentTabView.requestPermissions(permissions, PdfFragmentTabView.FILE_ACCESS_REQUEST_CODE);
    }

    /**
     * Posts the course-info request built by UserFunction. The dialog is built only in the success
     * callback, and only when the "courses" array is non-empty. A JSONException anywhere in the
     * handler, such as a missing "plans" key, is logged before dialog.show is reached, so no
     * dialog appears.
     */
    private void showCourseInfo(final String courseId) {
        RunApi runApi = new RunApi(context);

        Map<String, String> paramStr = new UserFunction().courseInfo(courseId);
        runApi.post(paramStr, new ApiCallback() {

            @Override
            public void onSuccess(JSONObject jsonRootObject) {
                try {
                    final JSONArray result = jsonRootObject.getJSONArray("courses");

                    if (result != null && result.length() > 0) {

                        Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_buy_course);

                        final ImageView courseImageView = dialog.findViewById(R.id.imageView);
                        final TextView courseNameTextView = dialog.findViewById(R.id.courseName);
                        final TextView courseAmount = dialog.findViewById(R.id.courseAmount);
                        Button buyButton = dialog.findViewById(R.id.buyButton);
                        final TextView courseDetailTextView = dialog.findViewById(R.id.courseDetailTextView);
                        final TextView readMoreButton = dialog.findViewById(R.id.readMoreButton);
                        final TableLayout tableLayout = dialog.findViewById(R.id.table);
                        // Clears the table so only the plan rows added below appear in it.
                        tableLayout.removeAllViews();

                        // Only the first course in the response is used.
                        JSONObject course = (JSONObject) result.get(0);

                        final String courseName = course.getString("courseName");
                        String courseImg = course.getString("courseImg");
                        // This is the starting price. If any plans exist, the last plan's amount
                        // replaces it below.
                        coursePrice = course.getString("coursePrice");
                        final String courseDetail = course.getString("courseDetail");

                        readMoreButton.setVisibility(View.GONE);
                        if(ObjectUtil.notNull(courseDetail)) {
                            // Long details are cut to 200 characters. A 350-character detail shows
                            // its first 200 characters plus "...", and the Read more button
                            // becomes visible.
                            if (courseDetail.length() > 200) {
                                courseDetailTextView.setText(courseDetail.substring(0, 200) + "...");
                                readMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                courseDetailTextView.setText(courseDetail);
                            }
                        }

                        readMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The toggle state is the button's own text. The read_more text
                                // means the detail is collapsed, so the full text is shown;
                                // otherwise it collapses back to 200 characters. Collapsing is
                                // reachable only for details longer than 200 characters, because
                                // the button stays hidden otherwise.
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
                                .load(UserFunction.COURSE_IMAGE_HOST + courseImg)
                                .placeholder(R.drawable.ic_list_placeholder)
                                .into(courseImageView);

                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                        Gson gson = new Gson();
                        // Gson maps each plan object onto PlanDetail, which supplies the amount,
                        // display name and package id used below.
                        PlanDetail[] planDetails = gson.fromJson(jsonRootObject.getJSONArray("plans").toString(), PlanDetail[].class);

                        if (planDetails != null && planDetails.length > 0) {

                            for (int i = 0; i < planDetails.length; i++) {
                                PlanDetail planDetail = planDetails[i];
                                LayoutInflater inflater = LayoutInflater.from(context);
                                View view = inflater.inflate(R.layout.plan_list_item, null, false);

                                final TextView amountText = view.findViewById(R.id.selectedAmountText);
                                final TextView monthText = view.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = view.findViewById(R.id.selectedPlanImageView);

                                amountText.setText(planDetail.getAmount() + "/");
                                monthText.setText(planDetail.getPackageDisplayName());

                                // The last plan starts out selected. With 3 plans, the plan at
                                // index 2 sets the price, the package id and the selected arrow
                                // before any click.
                                if(i == planDetails.length -1){
                                    coursePrice = planDetail.getAmount();
                                    courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }

                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Resets the arrow on every row before marking the clicked
                                        // one. Each table child is cast to RelativeLayout, so
                                        // plan_list_item's root view must be a RelativeLayout.
                                        for(int i=0;i<tableLayout.getChildCount(); i++){
                                            RelativeLayout layout = (RelativeLayout) tableLayout.getChildAt(i);
                                            ImageView selectedImageView = layout.findViewById(R.id.selectedPlanImageView);
                                            selectedImageView.setImageResource(R.drawable.ic_double_arrow);
                                        }

                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        // Overwrites the adapter-level fields that the Buy button
                                        // reads, so the last plan clicked is the one paid for.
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
                            public void onClick(View view) {
                                // The dialog is dismissed first, then the fragment is asked to
                                // start payment with the currently selected price and package.
                                dialog.dismiss();

                                pdfFragmentTabView.callPayment(courseId, courseName, coursePrice, coursePackageId);
                            }
                        });


                        dialog.show();

                        // Runs 10 ms after show, giving the dialog a chance to lay out so the
                        // container has a measured width. The height is then set to 9/16 of that
                        // width: a width of 900 gives 506.
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                int width = imageContainerRelativeLayout.getMeasuredWidth();
                                int targetHeight = (int) (width * (9f/16f));
                                ViewGroup.LayoutParams lp = imageContainerRelativeLayout.getLayoutParams();
                                lp.height = targetHeight;
                                imageContainerRelativeLayout.setLayoutParams(lp);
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
