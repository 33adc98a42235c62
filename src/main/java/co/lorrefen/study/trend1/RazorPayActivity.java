package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment screen for one course plan (extras courseId, courseName, coursePrice, coursePackageId):
 * records the checkout (checkoutInitiated gives the ledger id), opens the Razorpay checkout for
 * the price, then reports the outcome to the server and to the caller: RESULT_OK with
 * payment=true once checkoutCompleted is accepted, RESULT_CANCELED once the failure is recorded
 * with checkoutUpdate.
 */
public class RazorPayActivity extends BaseActivity implements PaymentResultListener {

    private String courseId, courseName, coursePrice, coursePackageId;
    private String paymentLedgerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("courseId");
        courseName = getIntent().getStringExtra("courseName");
        coursePrice = getIntent().getStringExtra("coursePrice");
        coursePackageId = getIntent().getStringExtra("coursePackageId");
        new RunApi(context).post(new UserFunction().checkoutInitiated(context, courseId, courseName, coursePrice, coursePrice, "initiated"), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                paymentLedgerId = data.optString("paymentLedgerId");
                startPayment();
            }
        });
    }

    private void startPayment() {
        try {
            JSONObject options = new JSONObject();
            options.put("name", getString(R.string.app_name));
            options.put("description", courseName);
            options.put("currency", "INR");
            // Razorpay takes the amount in paise.
            options.put("amount", Math.round(Double.parseDouble(coursePrice) * 100));
            new Checkout().open(this, options);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // No Razorpay order is made; the ledger entry stands for the order.
        new RunApi(context).post(new UserFunction().checkoutCompleted(paymentLedgerId, paymentLedgerId, razorpayPaymentID, "success", coursePackageId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                setResult(RESULT_OK, new Intent().putExtra("payment", true));
                finish();
            }
        });
    }

    @Override
    public void onPaymentError(int code, String response) {
        new RunApi(context).post(new UserFunction().checkoutUpdate(paymentLedgerId, "failed"), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
