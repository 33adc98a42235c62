/*
 * Runs a two-step sign-up: the form is checked field by field, a one-time code is requested for
 * the mobile number, and a modal dialog then collects that code before the full registration is
 * posted. The form fields stay the only source of the user's details, because the dialog's submit
 * reads them again when it builds the register request. A shared countdown keeps the resend link
 * disabled for sixty seconds after each code is sent. On a well-formed server reply the user's
 * details are stored through AppManager, and the dashboard replaces the whole task.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends NoMenuActivity {
    /**
     * Kept as fields because the OTP dialog's submit handler reads them long after the first click
     * handler has returned; cityEditText is hidden in onCreate and no check or request here reads
     * it.
     */
    EditText nameEditText, mobileNumberEditText, emailEditText, stateEditText, cityEditText, passwordEditText;
    /**
     * The single live resend countdown; startTimer cancels any earlier instance before replacing
     * it, and the dialog's close icon cancels it too.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_register);
        setTitle("Register");

        nameEditText = findViewById(R.id.nameEditText);
        mobileNumberEditText = findViewById(R.id.mobileNumberEditText);
        emailEditText = findViewById(R.id.emailEditText);
        stateEditText = findViewById(R.id.stateEditText);
        cityEditText = findViewById(R.id.cityEditText);
        cityEditText.setVisibility(View.GONE);
        passwordEditText = findViewById(R.id.passwordEditText);
        Button submitButton = findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure, which alone gets the error
                // and the focus; for example an empty name together with a bad email flags only
                // the name. Only when every check passes is a code requested.
                if (nameEditText.getText().toString().trim().isEmpty()) {
                    nameEditText.setError("Please enter name");
                    nameEditText.requestFocus();
                } else if (mobileNumberEditText.getText().toString().trim().isEmpty()) {
                    mobileNumberEditText.setError("Please enter mobile number");
                    mobileNumberEditText.requestFocus();
                } else if (mobileNumberEditText.getText().toString().trim().length() != 10) {
                    mobileNumberEditText.setError("Mobile number is not valid");
                    mobileNumberEditText.requestFocus();
                } else if (emailEditText.getText().toString().trim().isEmpty()) {
                    emailEditText.setError("Please enter email");
                    emailEditText.requestFocus();
                } else if (!Util.validateEmail(emailEditText.getText().toString().trim())) {
                    emailEditText.setError("Please enter valid email");
                    emailEditText.requestFocus();
                } else if (stateEditText.getText().toString().trim().isEmpty()) {
                    stateEditText.setError("Please enter state name");
                    stateEditText.requestFocus();
                } else if (passwordEditText.getText().toString().trim().isEmpty()) {
                    passwordEditText.setError("Please enter password");
                    passwordEditText.requestFocus();
                } else {
                    callOTPAPI(mobileNumberEditText.getText().toString().trim());
                }
            }
        });
    }

    /**
     * The activation dialog opens only from onSuccess, so nothing in this method opens it when the
     * request does not succeed.
     */
    private void callOTPAPI(String mobileNumber) {
        RunApi api = new RunApi(context);
        api.post(new UserFunction().registerOTP(mobileNumber), new ApiCallback() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                activationDialog();
            }
        });
    }

    private void callRegisterAPI(String name, String mobileNumber, String email, String state, String password, String otp) {
        // The device's ANDROID_ID from Settings.Secure is sent with the form values and the code.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        RunApi api = new RunApi(context);
        api.post(new UserFunction().register(name, mobileNumber, email, state, password, "", otp, androidId), new ApiCallback() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                String userId =  null;
                try {
                    // All four getString calls run before any setter, so a reply missing any of
                    // these keys throws JSONException, stores nothing and leaves the user on this
                    // screen.
                    userId = jsonObject.getJSONObject("user").getString("userId");
                    String name =  jsonObject.getJSONObject("user").getString("name");
                    String email =  jsonObject.getJSONObject("user").getString("email");
                    String mobile =  jsonObject.getJSONObject("user").getString("mobile");
                    // Storing user details
                    AppManager.getInstance(context).setLoginStatus(true);
                    AppManager.getInstance(context).setUserId(userId);
                    AppManager.getInstance(context).setProfileName(name);
                    AppManager.getInstance(context).setProfileEmail(email);
                    AppManager.getInstance(context).setProfileMobile(mobile);

                    Intent intent = new Intent(context, DashboardActivity.class);
                    intent.putExtra("isFromLogin", true);
                    // NEW_TASK with CLEAR_TASK clears the existing task, so Back from the
                    // dashboard cannot return to registration; finish() then ends this activity as
                    // well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void activationDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.dialog_register_activation);


        ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
        final EditText otpEditText = dialog.findViewById(R.id.otpEditText);
        Button submitButton = dialog.findViewById(R.id.submitButton);
        final TextView resendOTPTextView = dialog.findViewById(R.id.resendOTPTextView);
        LinearLayout otpLinearLayout = dialog.findViewById(R.id.otpLinearLayout);
        final TextView timerTextView = dialog.findViewById(R.id.timerTextView);

        // Not cancelable, so Back or an outside tap cannot dismiss it; the close icon is the way
        // out, and it stops the countdown before dismissing.
        dialog.setCancelable(false);
        // The first code was already sent by callOTPAPI, so the resend link starts locked for the
        // full minute.
        startTimer(timerTextView, resendOTPTextView);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer!=null) {
                    countDownTimer.cancel();
                }
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otpEditText.getText().toString().trim().isEmpty()) {
                    otpEditText.setError("Enter OTP");
                    otpEditText.requestFocus();
                }
                else if (otpEditText.getText().toString().trim().length()!=6) {
                    otpEditText.setError("Enter valid OTP");
                    otpEditText.requestFocus();
                } else {
                    // Reads the form fields as they are at this moment, not as they were when the
                    // code was requested.
                    callRegisterAPI(nameEditText.getText().toString().trim(), mobileNumberEditText.getText().toString().trim(), emailEditText.getText().toString().trim(), stateEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(), otpEditText.getText().toString().trim());

                    // The dialog closes right after the request is posted, without waiting for the
                    // reply.
                    dialog.dismiss();
                }
            }
        });

        resendOTPTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RunApi api = new RunApi(context);
                // Resends to the number currently in the form field; the countdown restarts only
                // once the server reports success.
                api.post(new UserFunction().registerOTP(mobileNumberEditText.getText().toString().trim()), new ApiCallback() {
                    @Override
                    public void onSuccess(final JSONObject jsonObject) {
                        showToast("OTP Sent");
                        startTimer(timerTextView, resendOTPTextView);
                    }
                });
            }
        });
        dialog.show();
    }

    private void startTimer(final TextView timerTextView, final TextView resendOTPTextView) {
        if (countDownTimer!=null) {
            countDownTimer.cancel();
        }
        timerTextView.setVisibility(View.VISIBLE);
        resendOTPTextView.setTextColor(getResources().getColor(R.color.grey));
        resendOTPTextView.setEnabled(false);

        // Sixty seconds in total, with a tick every second.
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds: for 45300 ms, seconds is 45
                // % 60 = 45 and minutes is (45 - 45) / 60 = 0, giving "(0:45 ...)". Seconds are
                // not zero-padded, so 5 seconds left shows as "0:5".
                long seconds = millisUntilFinished / 1000 % 60;
                long minutes = millisUntilFinished / 1000;
                minutes = (minutes - seconds) / 60;
                timerTextView.setText("(" + minutes + ":" + seconds + " second left to resend)");
            }

            // Unlocks the resend link in the theme color and clears and hides the timer text.
            public void onFinish() {
                resendOTPTextView.setTextColor(getResources().getColor(R.color.themeColor));
                resendOTPTextView.setEnabled(true);
                timerTextView.setText("");
                timerTextView.setVisibility(View.GONE);
            }
        }.start();
    }
}
