/*
 * Lists live class events in a RecyclerView from a JSON array and lets the list be narrowed by
 * event name. Each bound row shows the event name and image and gets a click handler. Free or
 * purchased events open a player activity chosen by videoSourceType. Other events fetch course
 * details through RunApi and show a purchase dialog with selectable plans. The dialog writes the
 * chosen price and package id into the adapter's coursePrice and coursePackageId fields, which the
 * buy button passes to LiveClassActivity.callPayment, and getFilter swaps jsonArray for a filtered
 * copy of jsonArrayOriginal.
 */
package co.lorrefen.study.trend1.framework;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.LiveClassActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.PlayEventVideoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.ExoPlayerLiveActivity;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassAdapter extends RecyclerView.Adapter<LiveClassAdapter.ViewHolder> implements Filterable {
    private Context context;
    /**
     * jsonArray is what the list shows; jsonArrayOriginal keeps the full data the filter searches,
     * and filtering never removes entries from it.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    /**
     * coursePackageId and coursePrice hold the plan selected in the latest purchase dialog; they
     * are shared by every row and every dialog this adapter opens, so the last dialog to set them
     * wins.
     */
    String coursePackageId;
    String coursePrice;


    /**
     * Both fields start as the same array instance; only publishResults later points jsonArray at
     * another array.
     */
    public LiveClassAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_class, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        try {
            // Each getString below throws JSONException on a missing key, which jumps to the catch
            // at the end, so a row missing any of these keys gets no text, image or click handler
            // from this bind.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String id = jsonObject.getString("id");
            final String eventName = jsonObject.getString("eventName");
            final String courseId = jsonObject.getString("courseId");
            final String videoLink = jsonObject.getString("videoLink");
            final String access = jsonObject.getString("access");
            final String videoSourceType = jsonObject.getString("videoSourceType");
            final String isPurchased = jsonObject.getString("isPurchased");


            holder.eventName.setText(eventName);

            // Holders are recycled, so the padding must be hidden again on every other row; only
            // the last row shows it.
            if (position == (getItemCount() - 1)) {
                holder.bottomPadding.setVisibility(View.VISIBLE);
            } else {
                holder.bottomPadding.setVisibility(View.GONE);
            }

            // The image is loaded only when the key exists and its value passes jsonStringNotNull.
            // Otherwise the view is cleared and gets a grey background.
            if (jsonObject.has("eventImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("eventImg"))) {
                Picasso.get()
                        .load(UserFunction.EVENT_IMAGE_HOST + jsonObject.getString("eventImg"))
                        .placeholder(R.drawable.ic_list_placeholder)
                        .resize(640, 360)
                        .centerCrop()
                        .into(holder.imageView);
            } else {
                // Cancelling matters for recycled holders: an earlier Picasso load still in flight
                // would otherwise fill this view with another event's image.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is allowed when access is "0" or isPurchased is "1"; any other
                    // combination goes to the purchase flow.
                    if (access.equals("0") || isPurchased.equals("1")) {
                        // Source type "100" passes the link as videoLink to
                        // PlayEventVideoActivity; "200" passes the same link as videoId to
                        // ExoPlayerLiveActivity along with the title and event id; any other
                        // value, including null, shows a toast.
                        if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                            Intent i = new Intent(context, PlayEventVideoActivity.class);
                            i.putExtra("videoLink", videoLink);
                            // Without a connection the click does nothing and shows no message.
                            if (Util.isInternetConnected(context)) {
                                context.startActivity(i);
                            }
                        } else if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) {
                            Intent i = new Intent(context, ExoPlayerLiveActivity.class);
                            i.putExtra("videoId", videoLink);
                            i.putExtra("videoTitle", eventName);
                            i.putExtra("eventId", id);
                            if (Util.isInternetConnected(context)) {
                                context.startActivity(i);
                            }
                        } else {
                            Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A new RunApi, and so a new request queue and progress HUD, is created on
                        // every click of a locked event.
                        RunApi api = new RunApi(context);
                        api.post(
                                new UserFunction().courseInfo(courseId),
                                new ApiCallback() {
                                    @Override
                                    public void onSuccess(final JSONObject response) {
                                        try {
                                            // This local jsonArray shadows the adapter field of
                                            // the same name; only the first course in it is used,
                                            // and an empty array shows no dialog.
                                            JSONArray jsonArray = response.getJSONArray("courses");
                                            if (jsonArray != null && jsonArray.length() > 0) {
                                                final Dialog dialog = new Dialog(context);
                                                // Window features must be requested before
                                                // setContentView, so this order is required; the
                                                // transparent background lets the layout's own shape
                                                // show.
                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                dialog.setContentView(R.layout.dialog_buy_course);

                                                final ImageView courseImageView = dialog.findViewById(R.id.imageView);
                                                TextView courseNameTextView = dialog.findViewById(R.id.courseName);
                                                final TextView courseAmount = dialog.findViewById(R.id.courseAmount);
                                                Button button = dialog.findViewById(R.id.buyButton);
                                                final TextView courseDetailTextView = dialog.findViewById(R.id.courseDetailTextView);
                                                final TextView readMoreButton = dialog.findViewById(R.id.readMoreButton);
                                                final TableLayout tableLayout = dialog.findViewById(R.id.table);
                                                // Empties the plan table so it holds only the rows
                                                // added below.
                                                tableLayout.removeAllViews();

                                                final JSONObject object = (JSONObject) jsonArray.get(0);
                                                final String courseName = object.getString("courseName");
                                                String courseImage = object.getString("courseImg");
                                                // coursePrice first takes the course's own price;
                                                // the plan loop below overwrites it whenever plans
                                                // exist.
                                                coursePrice = object.getString("coursePrice");
                                                final String courseDetail = object.getString("courseDetail");

                                                readMoreButton.setVisibility(View.GONE);
                                                // A detail over 200 characters shows its first 200
                                                // plus "..." and reveals the read more button; a
                                                // 150-character detail is shown whole with the
                                                // button hidden. A null detail leaves the text view
                                                // as the layout sets it.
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
                                                        // The button's own text is the toggle state: if it
                                                        // currently reads the read_more string the full
                                                        // detail is shown and the text flips to read_less,
                                                        // otherwise the 200-character cut is restored.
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

                                                // Html.fromHtml decodes the currency string
                                                // resource, and string concatenation keeps only its
                                                // plain text.
                                                courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                                                Gson gson = new Gson();
                                                // A missing "plans" key throws JSONException, which
                                                // the catch below swallows, so the dialog is never
                                                // shown.
                                                PlanDetail[] planDetails = gson.fromJson(response.getJSONArray("plans").toString(), PlanDetail[].class);

                                                // With an empty plans array no row is added, and
                                                // coursePackageId keeps whatever value an earlier
                                                // dialog left, null if none did.
                                                if (planDetails != null && planDetails.length > 0) {
                                                    for (int i = 0; i < planDetails.length; i++) {
                                                        final PlanDetail planDetail = planDetails[i];
                                                        // Inflated with no parent, so the row gets default
                                                        // layout params when added to the table.
                                                        View view = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);
                                                        TextView planAmount = view.findViewById(R.id.selectedAmountText);
                                                        TextView planName = view.findViewById(R.id.selectedMonthText);
                                                        final ImageView selectedPlanImageView = view.findViewById(R.id.selectedPlanImageView);
                                                        planAmount.setText(planDetail.getAmount() + "/");
                                                        planName.setText(planDetail.getPackageDisplayName());

                                                        // The last plan is preselected: with three plans,
                                                        // the third one's amount, package id and selected
                                                        // arrow become the defaults until the user taps
                                                        // another row.
                                                        if (i == (planDetails.length - 1)) {
                                                            coursePrice = planDetail.getAmount();
                                                            courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                                            selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                                            coursePackageId = planDetail.getCoursePackageId();
                                                        }

                                                        view.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Resets every row's arrow, including the tapped
                                                                // one, before marking the tapped row, so exactly one
                                                                // row appears selected. The cast requires each row's
                                                                // root view to be a RelativeLayout.
                                                                for (int j = 0; j < tableLayout.getChildCount(); j++) {
                                                                    RelativeLayout otherChildRelativeLayout = (RelativeLayout) tableLayout.getChildAt(j);
                                                                    ImageView otherChildImageView = otherChildRelativeLayout.findViewById(R.id.selectedPlanImageView);
                                                                    otherChildImageView.setImageResource(R.drawable.ic_double_arrow);
                                                                }
                                                                selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);

                                                                // Overwrites the shared adapter fields, so the buy
                                                                // button reads whichever plan was tapped last.
                                                                coursePrice = planDetail.getAmount();
                                                                coursePackageId = planDetail.getCoursePackageId();
                                                                courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                                                AnimationUtil.animate(context, courseAmount);
                                                            }
                                                        });
                                                        tableLayout.addView(view);
                                                    }
                                                }

                                                button.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                        // The dialog closes either way; payment only starts
                                                        // when the adapter's context is a LiveClassActivity,
                                                        // using the plan values selected at tap time.
                                                        if (context instanceof LiveClassActivity) {
                                                            ((LiveClassActivity) context).callPayment(courseId, courseName, coursePrice, coursePackageId);
                                                        }
                                                    }
                                                });

                                                dialog.show();

                                                // Deferred by 10 ms after show so the dialog has a
                                                // chance to lay out the container; before layout its
                                                // measured width is 0, which would make the height
                                                // 0.
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                                        // 16:9 height for the measured width
                                                        double proportion = 0.5625;
                                                        // For example, a measured width of 1080 gives 1080 ×
                                                        // 0.5625 = 607.5, truncated to 607 pixels.
                                                        int heightContainer = (int) (imageContainerRelativeLayout.getMeasuredWidth() * proportion);
                                                        ViewGroup.LayoutParams paramsContainer = imageContainerRelativeLayout.getLayoutParams();
                                                        paramsContainer.height = heightContainer;
                                                        imageContainerRelativeLayout.setLayoutParams(paramsContainer);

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
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 when no array was supplied.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // Runs on the filter's worker thread; only publishResults, on the UI thread,
                // assigns jsonArray.
                JSONArray result;
                // An empty query returns the full original array itself rather than a copy.
                if (charString.isEmpty()) {
                    result = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    // Matches case-insensitively on any substring of eventName, so "math" keeps
                    // "Live Maths Class". Entries without eventName are skipped through the catch.
                    // Matching rows are the same JSONObject instances held in the original array.
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            if (jsonObject.getString("eventName").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jsonObject);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list and redraws every row, which also recomputes which row
                // is last for the bottom padding.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each row's views once at creation so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView eventName;
        public RelativeLayout videoRelativeLayout;
        public RelativeLayout imageRelativeLayout;
        public LinearLayout mainLayout;
        public View bottomPadding;

        public ViewHolder(@NonNull View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            eventName = view.findViewById(R.id.eventName);
            videoRelativeLayout = view.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout = view.findViewById(R.id.imageRelativeLayout);
            mainLayout = view.findViewById(R.id.mainLayout);
            bottomPadding = view.findViewById(R.id.bottomPadding);
        }
    }
}
