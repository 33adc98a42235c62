/*
 * Lists PDF entries from a JSONArray; each row shows a title, a private or public icon, a view
 * action and a download action. Search runs through getFilter, which matches titles
 * case-insensitively against the full list and then swaps the array that binding and counting
 * read. Downloading goes through downloadPDF, which checks storage permissions before anything
 * else. Public entries are fetched with DownloadTask, and all other modes are handed to
 * DownloadsTabViewActivity on its PDF tab. Neither viewing nor downloading happens when
 * Util.isInternetConnected returns false.
 */
package co.lorrefen.study.trend1.players;

import co.lorrefen.study.trend1.service.UserFunction;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.type.DownloadMode;
import co.lorrefen.study.trend1.util.DownloadTask;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreePdfAdapter extends RecyclerView.Adapter<FreePdfAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Kept separately from context because requestPermissions needs an activity.
     */
    private AppCompatActivity activity;
    /**
     * The rows currently shown, which may be a filtered subset; onBindViewHolder and getItemCount
     * read it.
     */
    private JSONArray jsonArray;
    /**
     * The full list, which the filter reads but never changes. Both fields start as the same
     * reference.
     */
    private JSONArray jsonArrayOriginal;

    public FreePdfAdapter(Context context, AppCompatActivity activity, JSONArray jsonArray) {
        this.context = context;
        this.activity = activity;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
    }

    @NonNull
    @Override
    public FreePdfAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_pdf, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint({"SetTextI18n", "ResourceType"})
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        try {
            // Positions index the filtered array, not the full list.
            JSONObject jsnObj = (JSONObject) jsonArray.get(position);
            final String pdfFile = jsnObj.getString("pdfFile");
            final String pdfTitle = jsnObj.getString("pdfTitle");
            jsnObj.getString("access");
            final int downloadMode = jsnObj.getInt("downloadMode");

            holder.pdfNameTextView.setText(pdfTitle);
            // Only the private mode gets ic_private; any other mode value, public included, gets
            // ic_public.
            if (downloadMode == DownloadMode.DOWNLOAD_PRIVATE.getValue())
                holder.greenTickView.setBackgroundResource(R.drawable.ic_private);
            else
                holder.greenTickView.setBackgroundResource(R.drawable.ic_public);

            // Both branches set visibility because recycled holders keep whatever the previous row
            // left. Only the last row hides its divider.
            if (position == (getItemCount() - 1)) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

            holder.viewPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PDF_View.class);
                    // The viewer receives the host prefix joined to the stored file path, e.g.
                    // PDF_HOST + "notes/u3.pdf".
                    intent.putExtra("pdf", UserFunction.PDF_HOST + pdfFile);
                    if (Util.isInternetConnected(context))
                        context.startActivity(intent);
                }
            });

            holder.downloadPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title becomes the file name, e.g. "Unit 3" turns into "Unit 3.pdf".
                    downloadPDF(pdfFile, pdfTitle+".pdf", downloadMode);
                }
            });

        } catch (JSONException e) {
            // A missing or mistyped key ends binding at that point, so the steps after it are not
            // done for this row.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array yields zero rows instead of throwing.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Empty text puts back the original reference, so the full list is shown again.
                String charString = charSequence.toString();
                JSONArray result;
                if (charString.isEmpty()) {
                    result = jsonArrayOriginal;
                } else {
                    JSONArray filteredArray = new JSONArray();
                    // Both sides are lowercased, so the query "alg" matches the title "Linear
                    // Algebra".
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String pdfName = jsonObject.getString("pdfTitle");
                            if (pdfName.toLowerCase().contains(charString.toLowerCase())) {
                                filteredArray.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            // An entry without a readable pdfTitle is left out of the results, and
                            // the loop continues.
                            e.printStackTrace();
                        }
                    }
                    // Built on the filter's worker thread; publishResults assigns jsonArray on the
                    // main thread.
                    result = filteredArray;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                jsonArray = (JSONArray) filterResults.values;
                // A full redraw is required because the row count and the order can both change.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each row's views once when it is inflated, so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView pdfNameTextView;
        public RelativeLayout viewPdfRelativeLayout;
        public RelativeLayout downloadPdfRelativeLayout;
        public View greenTickView;
        public View dividerLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pdfNameTextView = itemView.findViewById(R.id.pdfNameTextView);
            viewPdfRelativeLayout = itemView.findViewById(R.id.viewPdfRelativeLayout);
            downloadPdfRelativeLayout = itemView.findViewById(R.id.downloadPdfRelativeLayout);
            dividerLine = itemView.findViewById(R.id.dividerLine);
            greenTickView = itemView.findViewById(R.id.greenTickView);
        }
    }

    private void downloadPDF(String pdfFile, String title, int downloadMode) {
        // Without both permissions nothing is downloaded; a request is made and the user must tap
        // again after granting.
        if (hasFilePermission()) {
            String pdfStreamURL = UserFunction.PDF_HOST + pdfFile;
            if (Util.isInternetConnected(context)) {
                // Public downloads start from here with the URL and the ".pdf" file name. The
                // created task is not stored.
                if (downloadMode == DownloadMode.DOWNLOAD_PUBLIC.getValue()) {
                    new DownloadTask(context, pdfStreamURL, title);
                } else {
                    // CLEAR_TOP reuses an existing downloads screen and drops anything stacked
                    // above it. The "video" extra names are reused for the PDF, with an empty
                    // image.
                    Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("videoStreamURL", pdfStreamURL);
                    intent.putExtra("downloadType", "PDF");
                    intent.putExtra("videoTitle", title);
                    intent.putExtra("videoId", pdfFile);
                    intent.putExtra("videoImg", "");
                    // Tab index 1 is the PDF page in the downloads pager.
                    intent.putExtra("selectedTab", 1);
                    context.startActivity(intent);
                }
            }
        } else {
            requestFilePermission();
        }
    }

    /**
     * Returns false as soon as either permission is missing, and true only when both are granted.
     */
    private boolean hasFilePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestFilePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The request code 5 is what the activity's permission-result callback receives.
        ActivityCompat.requestPermissions(activity, permissions, 5);
    }

}
