/*
 * Shows a searchable list of tests, filled by one of two server calls chosen by the launching
 * intent's fetchType extra. With fetchType "freeTest" it pages through free tests ten at a time,
 * and a load-more listener advances pageNumber. Otherwise it loads the test list for the courseId
 * extra in a single call. onResume resets pageNumber to 0 and reloads, and callAPI treats page 0
 * as a fresh load that clears the adapter, while higher pages are appended. A search header
 * forwards typed text to the adapter's filter.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.menu.TestDetailListAdapter;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailListActivity extends BasePaymentActivity {

    TestDetailListAdapter adapter;
    LoadMoreRecyclerView testDetailListRecyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    String courseId;
    ProgressBar idPBLoading;
    /**
     * Zero-based page index sent with free-test requests. Only the load-more listener increments
     * it and onResume resets it, so outside free-test mode it stays 0.
     */
    int pageNumber=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_detail_list);
        setTitle(getIntent().getExtras().getString("label",""));
        showBackButton();
        testDetailListRecyclerView = findViewById(R.id.testDetailListRecyclerView);
        testDetailListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultNotFoundLinearLayout=findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView=findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        idPBLoading = findViewById(R.id.idPBLoading);
        idPBLoading.setVisibility(View.GONE);
        // Becomes the empty string when the extra is absent, as in free-test launches. It goes to
        // the adapter and to the non-paged request.
        courseId=getIntent().getExtras().getString("courseId","");

        // Starts with an empty array so search and load-more can use the adapter before the first
        // response arrives.
        adapter=new TestDetailListAdapter(context,new JSONArray(),courseId);
        testDetailListRecyclerView.setAdapter(adapter);

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String text) {

                if(adapter != null){
                    adapter.getFilter().filter(text);
                }

            }
        });

        // A missing extras bundle or fetchType falls through to non-paged mode. callAPI repeats
        // this exact test, and the two must agree or the request would not match the paging setup.
        if(getIntent().getExtras()!=null && getIntent().getExtras().getString("fetchType",null)!=null && getIntent().getExtras().getString("fetchType").equals("freeTest")){
            testDetailListRecyclerView.setOnLoadMoreListener(() -> {
                // Each scroll-triggered load asks for the next page. The spinner shown here is
                // hidden again in the callback's notify.
                pageNumber++;
                idPBLoading.setVisibility(View.VISIBLE);
                callAPI();
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen restarts from page 0, which makes callAPI clear and reload the
        // whole list rather than append to it.
        pageNumber=0;
        callAPI();
    }

    private void callAPI() {

        final boolean showLoading;
        // Page 0 is a fresh load: it shows RunApi's loading indicator, clears and animates the
        // list, and reports errors. Later pages only append; e.g. page 2 adds tests 21 to 30 below
        // the 20 already shown.
        if(pageNumber==0){
            showLoading=true;
        }else{
            showLoading=false;
        }

        if(getIntent().getExtras()!=null && getIntent().getExtras().getString("fetchType",null)!=null && getIntent().getExtras().getString("fetchType").equals("freeTest")) {

            // Requests page pageNumber with a page size of 10 for the current user.
            new RunApi(this).post(new UserFunction().freeTest(new AppManager(context).getUserId(), pageNumber, 10), showLoading, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {

                        if(showLoading){
                            AnimationUtil.animate(context,testDetailListRecyclerView);
                            adapter.clearAll();

                        }
                        adapter.addData(result.getJSONArray("test"));
                        adapter.notifyDataSetChanged();
                        resultNotFoundLinearLayout.setVisibility(View.GONE);
                        testDetailListRecyclerView.canLoadMore();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorMessage(Context context, String error) {
                    // Errors on later pages are not shown, so a failed append leaves the tests
                    // already loaded in place.
                    if(showLoading){
                        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                        resultNotFoundTextView.setText(error);
                    }
                }

                @Override
                public void notify(Context context, String onNotify) {
                    super.notify(context, onNotify);
                    // Hides the page spinner that the load-more listener made visible.
                    idPBLoading.setVisibility(View.GONE);
                }
            });
        }else{
            // This call passes no showLoading flag. pageNumber stays 0 in this mode, so
            // showLoading is always true and each response replaces the whole list.
            new RunApi(this).post(new UserFunction().testList(new AppManager(this).getUserId(),courseId), new ApiCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    try {

                        if(showLoading){
                            AnimationUtil.animate(context,testDetailListRecyclerView);
                            adapter.clearAll();

                        }
                        adapter.addData(result.getJSONArray("test"));
                        adapter.notifyDataSetChanged();
                        resultNotFoundLinearLayout.setVisibility(View.GONE);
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
}
