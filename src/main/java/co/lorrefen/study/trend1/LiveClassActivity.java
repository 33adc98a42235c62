/*
 * Lists the signed-in user's live classes and handles buying one. init works like the free-video
 * screen, but it sends the stored user id and reads the "liveClass" array. callPayment opens the
 * payment screen with the course details under request code 2, and onActivityResult handles that
 * code. A confirmed purchase shows a dialog whose OK button restarts the app at the dashboard,
 * while any other result code shows a failure alert.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.encypt.AnimationUtil;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.LiveClassAdapter;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassActivity extends MenuActivity {

    /**
     * Set only when the live-class request succeeds; until then the search callback skips
     * filtering.
     */
    LiveClassAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_live_class);
        setTitle("Live Classes");
        showBackButton();
        init();
    }

    private void init() {

        RecyclerView liveClassRecyclerView = findViewById(R.id.liveClassRecyclerView);
        liveClassRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // The user id comes from the stored login state, so the list is specific to the signed-in
        // user.
        new RunApi(context).post(new UserFunction().liveClass(AppManager.getInstance(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    JSONArray videoArray = data.getJSONArray("liveClass");
                    adapter = new LiveClassAdapter(LiveClassActivity.this.context, videoArray);
                    liveClassRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(LiveClassActivity.this.context, liveClassRecyclerView);
                } catch (JSONException e) {
                    // If "liveClass" is missing, the adapter stays null and the screen shows an
                    // empty list without the not-found panel.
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
                if (adapter != null) {
                    adapter.getFilter().filter(text);
                }
            }
        });
    }

    /**
     * All four values go in as string extras. The request code 2 here must match the check in
     * onActivityResult, or the payment outcome will not be handled.
     */
    public void callPayment(String courseId, String courseName, String coursePrice, String coursePackageId) {

        Intent intent = new Intent(context, RazorPayActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", coursePrice);
        intent.putExtra("coursePackageId", coursePackageId);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code go only to the superclass.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK still needs the "payment" extra to be true. That flag defaults to
                // false, so without it nothing is shown.
                boolean isPayment = data.getBooleanExtra("payment", false);
                if (isPayment) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_alert);
                    ((TextView) dialog.findViewById(R.id.titleTextView)).setText("Course Purchased");
                    ((TextView) dialog.findViewById(R.id.messageTextView)).setText("इस कोर्स को देखने के लिए Live Class पे क्लिक करे।  ");
                    dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, DashboardActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the
                            // dashboard returns neither to this list nor to the payment screen;
                            // finish also closes this instance.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.show();
                }
            } else {
                // Any result code other than RESULT_OK for request 2 lands here.
                Util.alertDialog(context, "Payment Failed", "User canceled the payment process, please try again.");
            }
        }
    }
}
