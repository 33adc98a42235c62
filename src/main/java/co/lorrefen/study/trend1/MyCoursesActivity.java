/*
 * Shows the user's courses inside the MenuActivity frame and filters them from the header search.
 * onCreate sets the frame, title and back button, then init posts a myCourses request through
 * RunApi with the stored user id. A successful reply binds its courses array to AllCoursesAdapter,
 * and the search callback feeds text to that adapter's filter.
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

public class MyCoursesActivity extends MenuActivity {

    /**
     * Set only when the request succeeds. Until then it is null, so search text typed before the
     * data arrives is ignored.
     */
    AllCoursesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setFrameView must come before init, which looks up the recycler and the empty-state
        // views inside this layout.
        setFrameView(R.layout.activity_my_courses);
        setTitle("My Courses");
        showBackButton();

        init();
    }

    private void init() {
        final RecyclerView myCoursesRecyclerView = findViewById(R.id.myCoursesRecyclerView);
        myCoursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden at the start; only an error reply shows it, with the error text.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        new RunApi(context).post(new UserFunction().myCourses(AppManager.getInstance(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A reply without a courses array throws JSONException, which is only printed;
                    // the list then stays empty and the empty-state view stays hidden.
                    JSONArray coursesArray = jsonObject.getJSONArray("courses");
                    adapter = new AllCoursesAdapter(context, coursesArray, "myCourse");
                    myCoursesRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, myCoursesRecyclerView);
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
                if (adapter != null)
                    adapter.getFilter().filter(text);
            }
        });
    }
}
