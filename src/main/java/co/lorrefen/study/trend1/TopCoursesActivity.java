/*
 * Shows the top courses for the current user in a searchable list and handles the purchase round
 * trip. init fetches the list once in onCreate and builds the adapter on success. callPayment is
 * public and starts RazorPayActivity for a result with request code 2. onActivityResult then
 * either shows a purchase dialog, whose OK button restarts DashboardActivity as the task's only
 * screen, or shows a failure alert when the payment screen did not return RESULT_OK.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopCoursesActivity extends MenuActivity {

    /**
     * Null until the courses response arrives; the search callback checks for this.
     */
    AllCoursesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_top_courses);
        setTitle("Top Courses");
        showBackButton();
        init();
    }

    private void init() {
        final RecyclerView allCoursesRecyclerView = findViewById(R.id.allCoursesRecyclerView);
        allCoursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // The panel stays hidden unless the request fails.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        // This runs only from onCreate, so, unlike the test-series list, the courses are not
        // refreshed on resume.
        new RunApi(context).post(new UserFunction().topCourses(AppManager.getInstance(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONArray jsonArray = result.getJSONArray("courses");
                    adapter = new AllCoursesAdapter(TopCoursesActivity.this.context, jsonArray, "allCourse");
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
                if (adapter != null)
                    adapter.getFilter().filter(text);
            }
        });
    }

    /**
     * The four values are passed through unchanged as extras; coursePrice travels as a string.
     */
    public void callPayment(final String courseId, final String courseName, final String coursePrice,final String coursePackageId) {
        final Intent intent;
        intent = new Intent(TopCoursesActivity.this.context, RazorPayActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", coursePrice);
        intent.putExtra("coursePackageId", coursePackageId);
        // Request code 2 must match the check in onActivityResult, or the payment result is
        // ignored.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // RESULT_OK with payment false shows nothing. Any other result code, such as a cancel,
            // shows the failure alert.
            if (resultCode == RESULT_OK) {
                // A missing payment extra counts as not paid.
                boolean paymentDone = data.getBooleanExtra("payment", false);
                if (paymentDone) {
                    final Dialog dialog = new Dialog(context);
                    // No title bar and a transparent window background leave the dialog_alert
                    // layout to draw the whole dialog.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_alert);
                    TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                    titleTextView.setText("Course Purchased");
                    TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                    // The Hindi message points the buyer to My Courses to view the course.
                    messageTextView.setText("इस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ");
                    View yesButton = dialog.findViewById(R.id.okButton);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(TopCoursesActivity.this.context, DashboardActivity.class);
                            // CLEAR_TASK together with NEW_TASK resets the task, so the new
                            // dashboard is the only screen left.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // The dialog is dismissed first and this activity finishes after the
                            // dashboard starts, so neither remains open.
                            finish();
                        }
                    });
                    dialog.show();
                }
            } else {
                Util.alertDialog(context, "Payment Failed", "User canceled the payment process, please try again.");
            }
        }
    }
}
