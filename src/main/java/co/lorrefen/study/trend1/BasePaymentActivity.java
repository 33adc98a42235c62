/*
 * Starts a course purchase and reacts to its result. callPayment needs the context that
 * BaseActivity sets in onCreate, so it can only run on a created screen. The result comes back
 * through onActivityResult, which handles only request code 2, the same code callPayment sends.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import co.lorrefen.study.trend1.util.Util;

/**
 * A menu screen that can sell a course: callPayment opens RazorPayActivity and the result shows
 * "Course Purchased" (then the dashboard) or "Payment Failed".
 */
public class BasePaymentActivity extends MenuActivity {

    public void callPayment(final String courseId, final String courseName, final String coursePrice,final String coursePackageId) {
        final Intent intent;
        intent = new Intent(context, RazorPayActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", coursePrice);
        intent.putExtra("coursePackageId", coursePackageId);
        // Request code 2 is what onActivityResult checks for, so the two must change together.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // RazorPayActivity sets payment=true only after the server accepts the completed
                // checkout. A RESULT_OK without this extra reads as false and shows nothing.
                boolean paymentDone = data.getBooleanExtra("payment", false);
                if (paymentDone) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // With a transparent window background, only the views of dialog_alert are
                    // drawn, without the default dialog frame around them.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_alert);
                    TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                    titleTextView.setText("Course Purchased");
                    TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                    messageTextView.setText("इस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ");
                    View yesButton = dialog.findViewById(R.id.okButton);
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, DashboardActivity.class);
                            // CLEAR_TASK together with NEW_TASK resets the task, so the new
                            // dashboard is the only screen left.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // This screen is finished as well, though the task-clearing flags
                            // already remove it.
                            finish();
                        }
                    });
                    dialog.show();
                }
            } else {
                // Any result other than RESULT_OK lands here. That includes the RESULT_CANCELED
                // that RazorPayActivity sends once the failure is recorded, and the default
                // canceled result after a back press.
                Util.alertDialog(context, "Payment Failed", "User canceled the payment process, please try again.");
            }
        }
    }
}
