/*
 * Lists tags from a JSON array in a RecyclerView, with each row showing "tagName". Tapping a row
 * opens PlayListActivity with the tag's "courseId", its "id" as the tag id, and the activity name
 * given at construction. The filter builds a new array from the untouched original list, keeping
 * tags whose names contain the query, ignoring case. It then swaps that array in as the displayed
 * data and redraws.
 */
package co.lorrefen.study.trend1.framework;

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

import co.lorrefen.study.trend1.PlayListActivity;
import co.lorrefen.study.trend1.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder> implements Filterable {
    /**
     * jsonArray is what is displayed, and each filter run replaces it. jsonArrayOriginal stays the
     * full list and is the source for every filter pass, so filters never compound on each other.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    private String activityName;
    private Context context;

    public TagsAdapter(Context context, JSONArray jsonArray, String activityName) {
        this.context = context;
        this.jsonArray = jsonArray;
        // Both fields start as the same array, so before any filtering the full list is shown.
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public TagsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tag_list, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // A missing key or non-object entry throws JSONException and is only logged. A
            // recycled holder then keeps the text and click listener it had before.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String tagName = jsonObject.getString("tagName");
            holder.subjectNameTextView.setText(tagName);
            final String tagId = jsonObject.getString("id");
            final String courseId = jsonObject.getString("courseId");
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PlayListActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("tagId", tagId);
                    intent.putExtra("activityName", activityName);
                    context.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of throwing.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                JSONArray result;
                // An empty query restores the full original list.
                if (charString.isEmpty()) {
                    result = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String tagName = jsonObject.getString("tagName");
                            // Both strings are lowercased before the substring test, so "alg"
                            // matches "Algebra". Entries that fail to parse are logged and left
                            // out.
                            if (tagName.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Built on the filter's worker thread; publishResults assigns it to jsonArray
                    // on the main thread.
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The displayed array is replaced as a whole, and every row is rebound.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * These views are looked up once per holder and reused on every bind.
         */
        public TextView subjectNameTextView;
        public RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            subjectNameTextView = itemView.findViewById(R.id.subjectNameTextView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }
}
