/*
 * Shows the tag list for a course: the course id and an activity name arrive as intent extras, the
 * tags are fetched from the server, and a TagsAdapter built from the returned array fills a
 * RecyclerView. The header search box filters that adapter once it exists, while a server error
 * message is shown in a not-found panel instead. Without extras, init never runs and the screen
 * stays empty.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.framework.TagsAdapter;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsActivity extends MenuActivity {
    /**
     * Null until the tag request succeeds; the search callback checks for this before filtering.
     */
    TagsAdapter adapter;
    /**
     * Taken from the extras and handed to each TagsAdapter that is built.
     */
    String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_tags);
        setTitle("Categories");
        showBackButton();

        if (ObjectUtil.notNull(getIntent().getExtras())) {
            String courseID = getIntent().getExtras().getString("courseId");
            activityName = getIntent().getExtras().getString("activityName");
            init(courseID);
        }
    }

    private void init(String courseId) {
        final RecyclerView playListRecyclerView = findViewById(R.id.playListRecyclerView);
        playListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);

        // Hidden up front and shown only when onErrorMessage reports a failure.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        RunApi api = new RunApi(context);
        api.post(new UserFunction().getTags(courseId), new ApiCallback() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("tags");
                    // A new adapter is built for each successful reply, and the list is animated
                    // only after it is attached.
                    adapter = new TagsAdapter(context, jsonArray, activityName);
                    playListRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, playListRecyclerView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(message);
            }
        });

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {
                // Typing before the tags arrive, or after a failed request, filters nothing
                // because adapter is still null.
                if (adapter!=null) {
                    adapter.getFilter().filter(text);
                }
            }
        });
    }
}
