/*
 * Fetches the course list for the signed-in user and shows it in a RecyclerView. init posts the
 * allCourses request with the user id from AppManager; on success the "courses" array becomes the
 * adapter, and on error the server's message fills the not-found panel. The header search filters
 * that adapter once the reply has created it.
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
import co.lorrefen.study.trend1.encypt.AllCoursesAdapter;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the all courses list; its buy button starts payment through BasePaymentActivity.
 */
public class AllCoursesActivity extends BasePaymentActivity {

    /**
     * Stays null until the allCourses reply arrives; the search callback checks for that.
     */
    AllCoursesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_all_courses);
        setTitle("All Courses");
        showBackButton();
        // init must run after setFrameView, because it finds its views in that layout.
        init();
    }

    private void init() {
        final RecyclerView allCoursesRecyclerView = findViewById(R.id.allCoursesRecyclerView);
        allCoursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden until onErrorMessage reports a failure.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        // The request is asynchronous, so init returns before the adapter exists.
        new RunApi(context).post(new UserFunction().allCourses(AppManager.getInstance(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONArray jsonArray = result.getJSONArray("courses");
                    adapter = new AllCoursesAdapter(AllCoursesActivity.this.context, jsonArray, "allCourse");
                    allCoursesRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context,allCoursesRecyclerView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String error) {
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(error);
            }
        });

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {
                // Text typed before the reply arrives is dropped and is not applied once the
                // adapter is set.
                if (adapter != null)
                    adapter.getFilter().filter(text);
            }
        });
    }
}
