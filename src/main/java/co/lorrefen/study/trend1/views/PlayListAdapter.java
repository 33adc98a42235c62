/*
 * Shows a JSON array of subjects as a filterable RecyclerView list of names and opens
 * VideoPdfTabViewActivity for the tapped subject. The adapter-wide activityName and courseId are
 * forwarded unchanged along with each subject's id and name, so the next screen receives both the
 * course and the subject. Filtering runs a case-insensitive search on subjectName over
 * jsonArrayOriginal and replaces the shown jsonArray with the result.
 */
package co.lorrefen.study.trend1.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.VideoPdfTabViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Rows currently shown; it is the same reference as jsonArrayOriginal until a filter result
     * replaces it.
     */
    private JSONArray jsonArray;
    private JSONArray jsonArrayOriginal;
    /**
     * Neither value changes behaviour here; both are only forwarded as extras on a tap.
     */
    private String activityName, courseId;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectNameTextView;
        public RelativeLayout relativeLayout;

        // Looks up each subview of the item row
        public ViewHolder(View itemView) {
            super(itemView);

            subjectNameTextView =  itemView.findViewById(R.id.subjectNameTextView);
            relativeLayout =  itemView.findViewById(R.id.relativeLayout);
        }
    }

    // Pass in the subject array into the constructor
    public PlayListAdapter(Context context, JSONArray jsonArray,String activityName, String courseId) {
        this.context =context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.courseId = courseId;
    }

    @Override
    public PlayListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflate the custom layout
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View contactView = inflater.inflate(R.layout.item_play_list, viewGroup, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(PlayListAdapter.ViewHolder holder, int position) {
        // Get the data model based on position

        try {
            // subjectName is set before id is read, so an entry without "id" still shows its name
            // but gets no new click listener.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String subjectName = jsonObject.getString("subjectName");
            holder.subjectNameTextView.setText(subjectName);
            final String subjectId = jsonObject.getString("id");

            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap starts a new activity carrying the four extras, with subjectId and
                    // subjectName captured at bind time.
                    Intent intent = new Intent(context, VideoPdfTabViewActivity.class);
                    intent.putExtra("activityName", activityName);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("subjectId",subjectId);
                    intent.putExtra("subjectName",subjectName);
                    context.startActivity(intent);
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
                JSONArray result;
                // An empty query restores the original array itself, so all subjects show again.
                if (charString.isEmpty()) {
                    result = jsonArrayOriginal;
                } else {
                    JSONArray jsonArrayFilter = new JSONArray();

                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            final String subjectName = jsonObject.getString("subjectName");
                            // Case-insensitive substring match; for example "phy" matches
                            // "Physics". Entries whose subjectName cannot be read are skipped.
                            if (subjectName.toLowerCase().contains(charString.toLowerCase())) {
                                    jsonArrayFilter.put(jsonObject);
                            }
                        }catch (JSONException ex){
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
                // Replaces the shown array and redraws every row, leaving jsonArrayOriginal as the
                // source for the next search.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

}
