/*
 * Fetches the subjects of a course from the server with the courseId and tagId extras and shows
 * them in a RecyclerView. The activityName extra and the course id are passed on to each
 * PlayListAdapter it makes. Header search text filters the adapter after the reply has created it.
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
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.views.PlayListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the subjects of one course tag (tag "0" means every subject of the course) and filters
 * them by the header search text.
 */
public class PlayListActivity extends MenuActivity {
    /**
     * Null until the mySubject reply arrives.
     */
    PlayListAdapter adapter;
    /**
     * Read from the extras before init, so the callback can hand it to the adapter.
     */
    String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_play_list);
        setTitle("Subjects");
        showBackButton();

        // Without extras, init never runs: the screen stays empty and search is not enabled.
        if (ObjectUtil.notNull(getIntent().getExtras())) {
            String courseId = getIntent().getExtras().getString("courseId");
            String tagId = getIntent().getExtras().getString("tagId");
            activityName = getIntent().getExtras().getString("activityName");
            init(courseId, tagId);
        }
    }

    private void init(final String courseId, String tagId) {
        final RecyclerView playListRecyclerView = findViewById(R.id.playListRecyclerView);
        playListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // The request is asynchronous; the adapter is set in onSuccess.
        new RunApi(context).post(new UserFunction().mySubject(courseId, tagId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("subjects");
                    // courseId and activityName go to the adapter so that a chosen subject can
                    // carry them on.
                    adapter = new PlayListAdapter(context, jsonArray, activityName, courseId);
                    playListRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, playListRecyclerView);
                } catch (JSONException e) {
                    // A reply without "subjects" is only logged, leaving an empty list and no
                    // message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // The server's error text replaces the list.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(message);
            }
        });

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {
                // Searching before the reply arrives does nothing and is not applied later.
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
            }
        });
    }
}
