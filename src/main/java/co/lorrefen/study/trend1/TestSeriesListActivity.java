/*
 * Lists test-series courses for the current user, of the kind named by the fetchType extra (myTest
 * when absent), with a header search that filters the list. Every onResume requests the list
 * again. On success it builds a new adapter from the courses array and swaps it into the recycler.
 * On failure it shows the error text in the not-found panel.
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
import co.lorrefen.study.trend1.menu.TestSeriesListAdapter;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TestSeriesListActivity extends BasePaymentActivity {

    RecyclerView courseRecyclerView;
    /**
     * Null until the first successful response, which is why the search callback checks it.
     */
    TestSeriesListAdapter adapter;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_series_list);
        setTitle(getIntent().getExtras().getString("label",""));
        showBackButton();

        courseRecyclerView = findViewById(R.id.courseRecyclerView);
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultNotFoundLinearLayout=findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView=findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {

                if(adapter != null){
                    adapter.getFilter().filter(text);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list reloads on each resume, including the first. Each success discards the previous
        // adapter together with any filter applied to it.
        callAPI();
    }

    private void callAPI() {
        new RunApi(this).post(new UserFunction().testCourseList(new AppManager(this).getUserId(),getIntent().getExtras().getString("fetchType","myTest")), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The adapter receives the same fetchType that was sent with the request.
                    adapter = new TestSeriesListAdapter(context, result.getJSONArray("courses"), getIntent().getExtras().getString("fetchType","myTest"));
                    courseRecyclerView.setAdapter(adapter);
                    // Hides an error panel left over from an earlier failed load.
                    resultNotFoundLinearLayout.setVisibility(View.GONE);
                    AnimationUtil.animate(context,courseRecyclerView);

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
    }
}
