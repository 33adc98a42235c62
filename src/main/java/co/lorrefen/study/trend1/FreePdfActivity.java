/*
 * Fetches the free PDF list from the server and shows it in a RecyclerView that the header search
 * text filters. init posts the freeCoursePdf request; on success the "pdf" array is handed to a
 * FreePdfAdapter along with this activity, and on error the server's message fills the not-found
 * panel. The adapter is made only when the reply arrives, so any search before then is ignored.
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
import co.lorrefen.study.trend1.players.FreePdfAdapter;
import co.lorrefen.study.trend1.service.UserFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreePdfActivity extends MenuActivity {

    /**
     * Null until the freeCoursePdf reply arrives.
     */
    FreePdfAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_free_pdf);
        setTitle("Free PDFs");
        showBackButton();
        // init runs after setFrameView because its views come from that layout.
        init();
    }

    private void init() {

        RecyclerView freePdfRecyclerView = findViewById(R.id.freePdfRecyclerView);
        freePdfRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // The not-found panel shows only after an error reply.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        new RunApi(context).post(new UserFunction().freeCoursePdf(), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    JSONArray pdfArray = data.getJSONArray("pdf");
                    // The adapter gets both the context and this activity itself.
                    adapter = new FreePdfAdapter(FreePdfActivity.this.context, FreePdfActivity.this, pdfArray);
                    freePdfRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(FreePdfActivity.this.context, freePdfRecyclerView);
                } catch (JSONException e) {
                    // A reply without a "pdf" array is only logged, which leaves an empty list and
                    // no message.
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
                // Text typed before the list loads is not applied later.
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
            }
        });
    }
}
