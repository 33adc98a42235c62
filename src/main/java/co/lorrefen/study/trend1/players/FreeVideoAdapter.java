/*
 * Lists video entries, each with a name and a thumbnail loaded through Picasso, and opens a player
 * when a row is tapped, chosen by videoSourceType. Type "100" opens ExoPlayerVimeoActivity
 * directly. Type "200" first asks through Util.showSelectPlayerDialog, then opens the web-view
 * player for choice 1 or ExoPlayerActivity for choice 2. Any other type shows a toast. Search
 * works as in the PDF list: a filter matches videoName case-insensitively against the full list
 * and swaps the shown array. Players start only when Util.isInternetConnected reports a
 * connection.
 */
package co.lorrefen.study.trend1.players;

import co.lorrefen.study.trend1.service.UserFunction;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.ExoPlayerVimeoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.WebViewYtPlayerActivity;
import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeVideoAdapter extends RecyclerView.Adapter<FreeVideoAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * The rows shown, which may be filtered; jsonArrayOriginal keeps the full list and is never
     * modified.
     */
    private JSONArray jsonArray;
    private JSONArray jsonArrayOriginal;

    public FreeVideoAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_video, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // Positions refer to the filtered array that publishResults assigned.
            JSONObject jsnObj = (JSONObject) jsonArray.get(position);
            final String videoName = jsnObj.getString("videoName");
            final String videoLink = jsnObj.getString("videoLink");
            final String videoSourceType = jsnObj.getString("videoSourceType");
            // Falls back to "" when the key is absent or ObjectUtil.jsonStringNotNull rejects its
            // value, so the else branch below draws the grey box.
            final String videoImg = jsnObj.has("videoImg") && ObjectUtil.jsonStringNotNull(jsnObj.getString("videoImg")) ? jsnObj.getString("videoImg") : "";

            holder.videoName.setText(videoName);
            if (ObjectUtil.notNull(videoImg)) {
                // The image URL is the host prefix plus the stored name. The picture is scaled to
                // 640x360 and center-cropped to fill that 16:9 box, with a placeholder shown while
                // it loads.
                Picasso.get()
                        .load(UserFunction.VIDEO_IMAGE_HOST + videoImg)
                        .placeholder(R.drawable.ic_list_placeholder)
                        .resize(640, 360)
                        .centerCrop()
                        .into(holder.imageView);
            } else {
                // A recycled holder's picture and pending load are cleared first.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                // Grey fills the box when there is no image to show.
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //check video is from vimeo
                    if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                        Intent intent = new Intent(context, ExoPlayerVimeoActivity.class);
                        // videoLink is passed as the id extra, not as a URL.
                        intent.putExtra("videoId", videoLink);
                        intent.putExtra("videoTitle", videoName);
                        intent.putExtra("videoImg", videoImg);
                        if (Util.isInternetConnected(context))
                            context.startActivity(intent);
                        //check video is from youtube
                    }else if(ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")){
                        Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                            @Override
                            public void onPlayerSelection(int player) {
                                // The dialog's choice picks the player class, and both choices
                                // then get the same three extras.
                                Intent intent = null;
                                switch (player) {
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
                    }else{
                        // Reached for a null type or any type other than "100" and "200".
                        Toast.makeText(context,"Can't play this video",Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (JSONException e) {
            // A missing required key stops binding, so no click listener is attached to this row.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array yields zero rows.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Empty text restores the full list by reference.
                String charString = charSequence.toString();
                JSONArray result;
                if (charString.isEmpty()) {
                    result = jsonArrayOriginal;
                } else {
                    JSONArray filteredArray = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String videoName = jsonObject.getString("videoName");
                            // The query "intro" matches "Intro to Sets" because both sides are
                            // lowercased.
                            if (videoName.toLowerCase().contains(charString.toLowerCase())) {
                                filteredArray.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            // Entries without a videoName are skipped, and the loop continues.
                            e.printStackTrace();
                        }
                    }
                    // Built on the worker thread; publishResults sets the field on the main
                    // thread before the list is redrawn.
                    result = filteredArray;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread; a full redraw follows because the count can change.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds views looked up once per inflated row so they can be reused when rows are recycled.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView videoName;
        public RelativeLayout videoRelativeLayout;
        public RelativeLayout imageRelativeLayout;
        public LinearLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            videoName = itemView.findViewById(R.id.videoName);
            videoRelativeLayout = itemView.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout = itemView.findViewById(R.id.imageRelativeLayout);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }

}
