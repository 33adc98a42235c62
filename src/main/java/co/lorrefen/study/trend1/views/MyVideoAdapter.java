/*
 * Binds a JSON array of video entries to RecyclerView rows, each showing a name and a thumbnail,
 * and turns a row tap into either a player launch or a purchase dialog. The constructor's
 * activityName chooses the path. With "myCourse" the video plays directly. With "allCourse" it
 * plays only when the entry grants access; otherwise course info is fetched and a plan-picking
 * dialog passes the chosen price and package to VideoFragmentTabView.callPayment. The filter
 * replaces jsonArray with a name-matched subset of jsonArrayOriginal and refreshes the list.
 */
package co.lorrefen.study.trend1.views;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.ExoPlayerVimeoActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.WebViewYtPlayerActivity;
import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both getItemCount and onBindViewHolder read jsonArray, which is the field the filter replaces,
 * so a search narrows both the row count and the bound data together.
 */
public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Rows currently shown; it starts as the very same reference as jsonArrayOriginal and is later
     * replaced, never edited, by publishResults.
     */
    private JSONArray jsonArray;
    /**
     * Full unfiltered list that every filter pass searches, which is why an empty query can bring
     * back all rows.
     */
    private JSONArray jsonArrayOriginal;
    /**
     * activityName selects the tap behaviour in onBindViewHolder; courseId is the same for every
     * row and is what both the course-info request and callPayment receive.
     */
    private String activityName, courseId;
    /**
     * Written by the buy dialog as plans are chosen and read when Buy is pressed; as adapter
     * fields they outlive a single dialog, so coursePackageId keeps its last value if a later
     * dialog shows no plans.
     */
    String coursePrice,coursePackageId;
    /**
     * Target of callPayment when the Buy button in the dialog is pressed.
     */
    private VideoFragmentTabView videoFragmentTabView;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView videoName;
        public LinearLayout mainLayout;
        public RelativeLayout videoRelativeLayout,imageRelativeLayout;

        // Looks up each subview of the item row
        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            videoName =  itemView.findViewById(R.id.videoName);
            videoRelativeLayout =  itemView.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout =  itemView.findViewById(R.id.imageRelativeLayout);
            mainLayout =  itemView.findViewById(R.id.mainLayout);
        }
    }

    // Pass in the video array into the constructor
    public MyVideoAdapter(Context context,VideoFragmentTabView videoFragmentTabView, JSONArray jsonArray,String activityName, String courseId) {
        this.context =context;
        this.videoFragmentTabView = videoFragmentTabView;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.courseId = courseId;
    }

    @Override
    public MyVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflate the custom layout
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's params are resolved against it.
        View contactView = inflater.inflate(R.layout.item_my_video, viewGroup, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(MyVideoAdapter.ViewHolder holder, int position) {
        // Get the data model based on position

        try {
            // getString throws JSONException when any of these keys is missing, which jumps to the
            // catch at the end and skips the rest of this bind.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String videoName = jsonObject.getString("videoName");
            final String videoLink = jsonObject.getString("videoLink");
            String access = jsonObject.getString("access");
            String isPurchased = jsonObject.getString("isPurchased");
            final String videoSourceType = jsonObject.getString("videoSourceType");
            String videoImg;
            // videoImg is optional: a missing key, or a value that ObjectUtil.jsonStringNotNull
            // rejects, becomes the empty string.
            if(jsonObject.has("videoImg")  &&  ObjectUtil.jsonStringNotNull(jsonObject.getString("videoImg")))
                videoImg = jsonObject.getString("videoImg");
            else
                videoImg = "";

            // Set item views based on the data model
            TextView textView = holder.videoName;
            textView.setText(videoName);

            if(ObjectUtil.notNull(videoImg)){

                // The image URL is the host constant followed by the file name, resized and
                // centre-cropped to 640x360, the same 16:9 shape the buy dialog gives its image.
                RequestCreator requestCreatorImageUrl = Picasso.get().load(UserFunction.VIDEO_IMAGE_HOST+videoImg);
                requestCreatorImageUrl
                        .placeholder(R.drawable.ic_list_placeholder)
                        .resize(640,360)
                        .centerCrop()
                        .into(holder.imageView);
            }else {
                // Holders are recycled, so a load still pending from an item this holder showed
                // earlier is cancelled first; otherwise it could finish later and draw another
                // video's thumbnail on this row.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            // A fresh listener is attached on every bind and captures this item's values, so a
            // recycled row always acts on the item it now shows.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // "myCourse" plays with no access check, "allCourse" checks access first, and
                    // any other activityName leaves the tap doing nothing.
                    if(ObjectUtil.notNull(activityName) && activityName.equals("myCourse")) {

                        // Source type "100" opens ExoPlayerVimeoActivity with the link passed as
                        // videoId; nothing starts when Util.isInternetConnected returns false.
                        if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                            Intent intent= new Intent(context, ExoPlayerVimeoActivity.class);
                            intent.putExtra("videoId", videoLink);
                            intent.putExtra("videoTitle", videoName);
                            intent.putExtra("videoImg", videoImg);
                            if(Util.isInternetConnected(context))
                                context.startActivity(intent);
                        }else if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) {

                            // Source type "200" asks for a player first: choice 1 opens
                            // WebViewYtPlayerActivity and choice 2 opens ExoPlayerActivity, both
                            // with the same three extras.
                            Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                                @Override
                                public void onPlayerSelection(int playerValue) {
                                    Intent intent = null;
                                    switch (playerValue) {
                                        case 1: {
                                            intent = new Intent(context, WebViewYtPlayerActivity.class);
                                            break;
                                        }
                                        case 2: {
                                            intent = new Intent(context, ExoPlayerActivity.class);
                                            break;
                                        }
                                    }
                                    intent.putExtra("videoId", videoLink);
                                    intent.putExtra("videoTitle", videoName);
                                    intent.putExtra("videoImg", videoImg);
                                    if (Util.isInternetConnected(context))
                                        context.startActivity(intent);
                                }
                            });

                        } else {
                            // Any other source type, a null one included, only shows a toast.
                            Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                        }
                    }else if(ObjectUtil.notNull(activityName) && activityName.equals("allCourse")) {

                        // Playable when access is "0" or isPurchased is "1"; for example access
                        // "1" with isPurchased "0" falls to the buy flow below. The play branches
                        // here mirror the myCourse ones.
                        if(access.equals("0") || isPurchased.equals("1")){
                            if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                                Intent intent= new Intent(context, ExoPlayerVimeoActivity.class);
                                intent.putExtra("videoId", videoLink);
                                intent.putExtra("videoTitle", videoName);
                                intent.putExtra("videoImg", videoImg);
                                if(Util.isInternetConnected(context))
                                    context.startActivity(intent);
                            }else if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) {
                                Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                                    @Override
                                    public void onPlayerSelection(int playerValue) {
                                        Intent intent = null;
                                        switch (playerValue) {
                                            case 1: {
                                                intent = new Intent(context, WebViewYtPlayerActivity.class);
                                                break;
                                            }
                                            case 2: {
                                                intent = new Intent(context, ExoPlayerActivity.class);
                                                break;
                                            }
                                        }
                                        intent.putExtra("videoId", videoLink);
                                        intent.putExtra("videoTitle", videoName);
                                        intent.putExtra("videoImg", videoImg);
                                        if (Util.isInternetConnected(context))
                                            context.startActivity(intent);
                                    }
                                });

                            }else {
                                Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                            }
                        }else{

                            // Requests course info for the adapter's courseId; the dialog is built
                            // only in onSuccess, and only when the response carries a non-empty
                            // courses array.
                            RunApi runApi = new RunApi(context);
                            UserFunction uf = new UserFunction();
                            runApi.post(uf.courseInfo(courseId), new ApiCallback() {
                                @Override
                                public void onSuccess(JSONObject  response) {
                                    try {
                                        // getJSONArray throws when "courses" is absent, and that
                                        // is caught at the end of onSuccess.
                                        JSONArray courseJsonArray = response.getJSONArray("courses");
                                        if(courseJsonArray != null && courseJsonArray.length() > 0) {

                                            final Dialog dialog = new Dialog(context);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.setContentView(R.layout.dialog_buy_course);

                                            final ImageView courseImageView = dialog.findViewById(R.id.imageView);
                                            final TextView courseNameTextView = dialog.findViewById(R.id.courseName);
                                            final TextView courseAmountTextView = dialog.findViewById(R.id.courseAmount);
                                            Button buyButton = dialog.findViewById(R.id.buyButton);
                                            final TextView courseDetailTextView = dialog.findViewById(R.id.courseDetailTextView);
                                            final TextView readMoreButton = dialog.findViewById(R.id.readMoreButton);


                                            final TableLayout tableLayout = dialog.findViewById(R.id.table);
                                            // Cleared before plan rows are added so the table
                                            // holds exactly one row per plan.
                                            tableLayout.removeAllViews();


                                            // Only the first course in the array is shown.
                                            // coursePrice starts as that course's own price and is
                                            // overwritten below when plans exist.
                                            final JSONObject jsonObject = (JSONObject) courseJsonArray.get(0);
                                            final String courseName = jsonObject.getString("courseName");
                                            final String courseImg = jsonObject.getString("courseImg");
                                            coursePrice = jsonObject.getString("coursePrice");
                                            final String courseDetail = jsonObject.getString("courseDetail");

                                            // Hidden by default so a short detail shows no toggle.
                                            // For example, a 250-character detail shows its first
                                            // 200 characters plus "..." along with the toggle,
                                            // while a 150-character one shows in full.
                                            readMoreButton.setVisibility(View.GONE);
                                            if (ObjectUtil.notNull(courseDetail)) {
                                                if(courseDetail.length() > 200){
                                                    courseDetailTextView.setText(courseDetail.substring(0,200)+"...");
                                                    readMoreButton.setVisibility(View.VISIBLE);
                                                }else{
                                                    courseDetailTextView.setText(courseDetail);
                                                }

                                            }
                                            readMoreButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // The toggle reads its own label to know which state
                                                    // it is in. Cutting at 200 in the else branch is
                                                    // only reached through this visible button, which
                                                    // appears only for details longer than 200
                                                    // characters.
                                                    if(readMoreButton.getText().toString().equals(context.getResources().getString(R.string.read_more))){
                                                        courseDetailTextView.setText(courseDetail);
                                                        readMoreButton.setText(context.getResources().getString(R.string.read_less));
                                                    }else{
                                                        courseDetailTextView.setText(courseDetail.substring(0,200)+"...");
                                                        readMoreButton.setText(context.getResources().getString(R.string.read_more));
                                                    }
                                                }
                                            });
                                            courseNameTextView.setText(courseName);

                                            RequestCreator requestCreatorImage = Picasso.get()
                                                    .load(UserFunction.COURSE_IMAGE_HOST+courseImg);
                                            requestCreatorImage.placeholder(R.drawable.ic_list_placeholder)
                                                    .into(courseImageView);

                                            // The Rs string resource goes through Html.fromHtml so
                                            // any markup in it renders; the label is that text, a
                                            // space, then the price.
                                            courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs))+" "+coursePrice);

                                            Gson gson = new Gson();
                                            // Gson turns the plans array into PlanDetail objects;
                                            // a missing "plans" key throws JSONException before
                                            // dialog.show(), so no dialog appears.
                                            PlanDetail[] planDetails =  gson.fromJson(response.getJSONArray("plans").toString(), PlanDetail[].class);

                                            if (planDetails !=null && planDetails.length > 0){

                                                for(int i = 0; i < planDetails.length; i++){
                                                    final PlanDetail planDetail = planDetails[i];
                                                    // Inflated with no parent because the row is
                                                    // attached afterwards through tableLayout.addView.
                                                    View monthPlanItem = LayoutInflater.from(context).inflate(
                                                            R.layout.plan_list_item, null, false);
                                                    TextView amountTextView = monthPlanItem.findViewById(R.id.selectedAmountText);
                                                    TextView monthTextView = monthPlanItem.findViewById(R.id.selectedMonthText);
                                                    final ImageView selectedPlanImageView = monthPlanItem.findViewById(R.id.selectedPlanImageView);

                                                    amountTextView.setText(planDetail.getAmount()+"/");
                                                    monthTextView.setText(planDetail.getPackageDisplayName());

                                                    // The last plan is selected by default
                                                    if(i == planDetails.length-1){

                                                        // The default plan writes the same fields a tap
                                                        // would, so Buy works without any tap. For example,
                                                        // with three plans, i == 2 marks the third row, and
                                                        // its amount and package id become the ones sent.
                                                        coursePrice =  planDetail.getAmount();
                                                        courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs))+" "+coursePrice);
                                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                                        coursePackageId = planDetail.getCoursePackageId();
                                                    }
                                                    // Each row's listener captures its own planDetail
                                                    // and arrow image, so a tap selects exactly that
                                                    // plan.
                                                    monthPlanItem.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            // Every row is reset to the unselected arrow before
                                                            // the tapped one is marked. Each child is cast to
                                                            // RelativeLayout, so plan_list_item's root must be
                                                            // one.
                                                            for(int i = 0; i < tableLayout.getChildCount(); i++) {

                                                                RelativeLayout row = (RelativeLayout) tableLayout.getChildAt(i);
                                                                ImageView imageView = row.findViewById(R.id.selectedPlanImageView);
                                                                imageView.setImageResource(R.drawable.ic_double_arrow);
                                                            }

                                                            selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                                            // These fields, not the label text, are what the Buy
                                                            // button sends.
                                                            coursePrice =  planDetail.getAmount();
                                                            coursePackageId = planDetail.getCoursePackageId();
                                                            courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs))+" "+coursePrice);
                                                            // Animates the amount label to draw attention to the
                                                            // changed price.
                                                            AnimationUtil.animate(context, courseAmountTextView);
                                                        }
                                                    });
                                                    tableLayout.addView(monthPlanItem);
                                                }
                                            }

                                            buyButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // The dialog closes before callPayment, which
                                                    // receives whatever price and package id the default
                                                    // choice or the last tap left in the fields.
                                                    dialog.dismiss();
                                                    videoFragmentTabView.callPayment(courseId, courseName, coursePrice, coursePackageId);
                                                }
                                            });

                                            // Shown before the delayed resize so the container has
                                            // been laid out and has a measured width to read.
                                            dialog.show();

                                            // Give the image container a 16:9 height once it has been measured
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    RelativeLayout relativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                                    // Height is 9/16 of the measured width; for example,
                                                    // a 640 px wide container becomes 360 px tall (640 ×
                                                    // 0.5625).
                                                    int imageViewHeight = (int) (relativeLayout.getMeasuredWidth() * 0.5625);
                                                    ViewGroup.LayoutParams params=  relativeLayout.getLayoutParams();
                                                    params.height = imageViewHeight;
                                                    relativeLayout.setLayoutParams(params);
                                                }
                                            },10);

                                        }
                                    }catch(JSONException ex){
                                        // Any missing key in the response ends up here; if it
                                        // happens before dialog.show(), no dialog appears.
                                        ex.printStackTrace();
                                    }

                                }
                            });
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Return the total count of items
    @Override
    public int getItemCount() {

        // A null array counts as no rows.
        return jsonArray!=null ?jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Runs on the filter's worker thread; only publishResults, on the main thread,
                // assigns jsonArray.
                JSONArray result;
                // An empty query hands back the original array itself, so every row returns.
                if (charString.isEmpty()) {
                    result = jsonArrayOriginal;
                } else {
                    JSONArray jsonArrayFilter = new JSONArray();

                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            final String videoName = jsonObject.getString("videoName");
                            // Case-insensitive substring match on videoName; for example "alg"
                            // matches "Algebra Basics". Matching objects are added by reference
                            // into a new array.
                            if (videoName.toLowerCase().contains(charString.toLowerCase())) {
                                    jsonArrayFilter.put(jsonObject);
                            }
                        }catch (JSONException ex){
                            // An entry whose videoName cannot be read is logged and left out of
                            // the result.
                            ex.printStackTrace();
                        }
                    }
                    result = jsonArrayFilter;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the result on the main thread and redraws every row; jsonArrayOriginal
                // is untouched, so later queries still search the full list.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
