package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.players.exo.model.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Whether the password is shown as plain text; it starts false, so the first tap on the eye
     * icon reveals the password.
     */
    boolean isPasswordVisible = false;

    /**
     * Chooses what the forgot dialog's submit button does: false sends an OTP to the number, true
     * checks the entered OTP. It is set to false each time the dialog opens and to true only after
     * an OTP is sent.
     */
    boolean isOTPMode = false;

    /**
     * The one resend countdown shared by the forgot dialog and startTimer. It is cancelled before
     * a new one starts, when the dialog's close icon is tapped, and when the OTP is checked.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText mobileNumberEditText = findViewById(R.id.mobileNumberEditText);
        final EditText passwordEditText = findViewById(R.id.passwordEditText);
        final ImageView passwordShowHideImageView = findViewById(R.id.passwordShowHideImageView);
        Button loginButton = findViewById(R.id.loginButton);
        Button registerButton = findViewById(R.id.registerButton);
        Button forgotButton = findViewById(R.id.forgotButton);

        // Runs before the listeners are set, so a message passed in with the launching intent
        // shows as soon as the screen opens.
        showDeviceVerificationDialog();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order and stop at the first failure, putting the error and focus
                // on that field. Values are trimmed first, so a number with spaces only at its
                // ends still needs exactly 10 other characters.
                if (mobileNumberEditText.getText().toString().trim().isEmpty()) {
                    mobileNumberEditText.setError("Enter Mobile Number");
                    mobileNumberEditText.requestFocus();
                } else if (mobileNumberEditText.getText().toString().trim().length() != 10) {
                    mobileNumberEditText.setError("Enter valid Mobile Number");
                    mobileNumberEditText.requestFocus();
                } else if (passwordEditText.getText().toString().trim().isEmpty()) {
                    passwordEditText.setError("Enter Password");
                    passwordEditText.requestFocus();
                } else {
                    // The trimmed values are what get sent, so spaces at the ends of the password
                    // are dropped.
                    callLoginAPI(mobileNumberEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
            }
        });

        passwordShowHideImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPasswordVisible) {
                    // A tap while the password is visible masks it and shows the eye-on icon; a
                    // tap while it is hidden reveals it and shows the eye-off icon.
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordShowHideImageView.setImageResource(R.drawable.ic_eye_on);
                } else {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordShowHideImageView.setImageResource(R.drawable.ic_eye_off);
                }
                // The flag is flipped after the branch, so the branch above acted on the state
                // from before this tap.
                isPasswordVisible = !isPasswordVisible;
            }
        });

        forgotButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each time the dialog opens it starts in send-OTP mode, even if an earlier dialog
                // was left in check mode.
                isOTPMode = false;
                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.setContentView(R.layout.dialog_forgot_password);
                ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
                final EditText dialogMobileEditText = dialog.findViewById(R.id.mobileNumberEditText);
                final EditText otpEditText = dialog.findViewById(R.id.otpEditText);
                Button submitButton = dialog.findViewById(R.id.submitButton);
                final TextView resendOTPTextView = dialog.findViewById(R.id.resendOTPTextView);
                final LinearLayout otpLinearLayout = dialog.findViewById(R.id.otpLinearLayout);
                final TextView timerTextView = dialog.findViewById(R.id.timerTextView);
                // The dialog is not cancelable, so it closes only through the close icon or a
                // checked OTP, and both of those paths cancel the timer.
                dialog.setCancelable(false);

                // At first only the mobile field and the submit button show; the OTP area appears
                // after the send request succeeds.
                timerTextView.setVisibility(View.GONE);
                otpLinearLayout.setVisibility(View.GONE);
                otpEditText.setVisibility(View.GONE);
                // Resend stays disabled until a running countdown finishes, one minute after an
                // OTP is sent.
                resendOTPTextView.setEnabled(false);

                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        dialog.dismiss();
                    }
                });

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The same button serves both steps, and isOTPMode decides which request
                        // it sends.
                        if (!isOTPMode) {

                            if (dialogMobileEditText.getText().toString().trim().isEmpty()) {
                                dialogMobileEditText.setError("Enter Mobile Number");
                                dialogMobileEditText.requestFocus();
                            } else if (dialogMobileEditText.getText().toString().trim().length() != 10) {
                                dialogMobileEditText.setError("Enter valid Mobile Number");
                                dialogMobileEditText.requestFocus();
                            } else {

                                new RunApi(LoginActivity.this.context).post(new UserFunction().forgotOTP(dialogMobileEditText.getText().toString().trim()), new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        // Only this success path shows the OTP input, switches the
                                        // button to check mode and starts the resend countdown.
                                        // Until a send succeeds, submit keeps sending OTP
                                        // requests.
                                        otpEditText.setVisibility(View.VISIBLE);
                                        otpLinearLayout.setVisibility(View.VISIBLE);
                                        isOTPMode = true;
                                        showToast("We have sent OTP to your mobile number");
                                        startTimer(timerTextView, resendOTPTextView);
                                    }
                                });
                            }
                        } else {
                            if (otpEditText.getText().toString().trim().isEmpty()) {
                                otpEditText.setError("Enter OTP");
                                otpEditText.requestFocus();
                            } else if (otpEditText.getText().toString().trim().length() != 6) {
                                otpEditText.setError("Enter valid OTP");
                                otpEditText.requestFocus();
                            } else {
                                // The check sends the mobile field as it reads now, together with
                                // the OTP.
                                new RunApi(LoginActivity.this.context).post(new UserFunction().validateForgotOTP(dialogMobileEditText.getText().toString().trim(), otpEditText.getText().toString().trim()), new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        // The countdown is stopped before the dialog goes away, so
                                        // its callbacks no longer update the closed dialog's
                                        // views.
                                        if (countDownTimer != null) {
                                            countDownTimer.cancel();
                                        }
                                        // The reset dialog opens before this one is dismissed, and
                                        // it receives the number that was just checked.
                                        resetPassword(dialogMobileEditText.getText().toString().trim());
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                });

                resendOTPTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Resend reads the mobile field again at click time. On success it
                        // restarts the one-minute countdown, which disables the link again.
                        new RunApi(LoginActivity.this.context).post(new UserFunction().forgotOTP(dialogMobileEditText.getText().toString().trim()), new ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                showToast("We have sent OTP to your mobile number");
                                startTimer(timerTextView, resendOTPTextView);
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    private void showDeviceVerificationDialog() {

        // The dialog is shown only when the launching intent has extras and a non-null
        // "deviceVerificationMessage"; both conditions must hold.
        if (getIntent().getExtras() != null && ObjectUtil.notNull(getIntent().getStringExtra("deviceVerificationMessage"))) {
            String message = getIntent().getStringExtra("deviceVerificationMessage");
            final Dialog dialog = new Dialog(LoginActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.device_verification_alert);
            dialog.setCancelable(false);
            TextView messageTextView = dialog.findViewById(R.id.messageTextView);
            Button okButton = dialog.findViewById(R.id.okButton);
            // The message may contain HTML. fromHtml parses it and toString keeps only the plain
            // text, so styling such as bold is lost.
            messageTextView.setText(Html.fromHtml(message).toString());
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void callLoginAPI(String mobileNumber, String password) {

        // The device's Android ID is sent along with the credentials, so the server learns which
        // device is signing in.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new RunApi(LoginActivity.this.context).post(new UserFunction().loginAPI(mobileNumber, password, androidId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {

                    // All four fields must be present under "user". If any one is missing, a
                    // JSONException skips the saving below, so no partial login state is stored
                    // and the screen stays open.
                    String userId = data.getJSONObject("user").getString("userId");
                    String name = data.getJSONObject("user").getString("name");
                    String email = data.getJSONObject("user").getString("email");
                    String mobile = data.getJSONObject("user").getString("mobile");

                    // The login status is stored together with the profile; other screens, such as
                    // the live-class list, read the user id back from AppManager.
                    AppManager.getInstance(LoginActivity.this.context).setLoginStatus(true);
                    AppManager.getInstance(LoginActivity.this.context).setUserId(userId);
                    AppManager.getInstance(LoginActivity.this.context).setProfileName(name);
                    AppManager.getInstance(LoginActivity.this.context).setProfileEmail(email);
                    AppManager.getInstance(LoginActivity.this.context).setProfileMobile(mobile);
                    Intent intent = new Intent(LoginActivity.this.context, DashboardActivity.class);
                    intent.putExtra("isFromLogin", true);
                    // NEW_TASK with CLEAR_TASK removes this screen and anything below it from the
                    // back stack, so Back from the dashboard does not return to login; the launch
                    // is also marked with isFromLogin.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startTimer(final TextView timerTextView, final TextView resendOTPTextView) {

        // Any earlier countdown is cancelled first, so repeated sends never run two timers that
        // write to the same views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timerTextView.setVisibility(View.VISIBLE);
        resendOTPTextView.setTextColor(getResources().getColor(R.color.grey));
        resendOTPTextView.setEnabled(false);
        // The countdown runs sixty seconds in total, with one tick each second.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Splits the time left into minutes and seconds. For example, 45300 ms gives
                // second 45 and minutes (45300 − 45) / 1000 / 60 = 45 / 60 = 0, shown as "(0:45
                // ...)". 60000 ms gives second 0 and minutes 1, shown as "(1:0 ...)". Seconds are
                // not zero-padded.
                long second = (millisUntilFinished / 1000) % 60;
                long minutes = ((millisUntilFinished - second) / 1000) / 60;
                timerTextView.setText("(" + minutes + ":" + second + " second left to resend)");
            }

            @Override
            public void onFinish() {
                // Resend becomes enabled again, in the theme colour, only when the countdown ends;
                // the timer text is then cleared and hidden.
                resendOTPTextView.setTextColor(getResources().getColor(R.color.themeColor));
                resendOTPTextView.setEnabled(true);
                timerTextView.setText("");
                timerTextView.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
    }

    /**
     * Opened after a checked OTP, with the number that was checked. On success it signs the user
     * in as the user returned by the server.
     */
    private void resetPassword(final String mobile) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.dialog_reset_password);
        ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
        final EditText passwordEditText = dialog.findViewById(R.id.passwordEditText);
        final EditText confirmPasswordEditText = dialog.findViewById(R.id.confirmPasswordEditText);
        Button submitButton = dialog.findViewById(R.id.submitButton);
        // The dialog is not cancelable. The close icon only dismisses it, which leaves the user on
        // the login screen, still signed out.
        dialog.setCancelable(false);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty after trimming and must be equal; the first check
                // that fails marks its field and stops.
                if (passwordEditText.getText().toString().trim().isEmpty()) {
                    passwordEditText.setError("Please enter new Password");
                    passwordEditText.requestFocus();
                } else if (confirmPasswordEditText.getText().toString().trim().isEmpty()) {
                    confirmPasswordEditText.setError("Please re-enter new Password");
                    confirmPasswordEditText.requestFocus();
                } else if (!passwordEditText.getText().toString().trim().equals(confirmPasswordEditText.getText().toString().trim())) {
                    confirmPasswordEditText.setError("Both Password should be same");
                    confirmPasswordEditText.requestFocus();
                } else {

                    new RunApi(context).post(new UserFunction().resetPassword(mobile, passwordEditText.getText().toString().trim())
                            , new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {

                            try {
                                // Handled the same way as a normal login: the profile is stored
                                // and the dashboard opens as a fresh task, and a missing field
                                // skips the whole step.
                                String userId = data.getJSONObject("user").getString("userId");
                                String name = data.getJSONObject("user").getString("name");
                                String email = data.getJSONObject("user").getString("email");
                                String mobile = data.getJSONObject("user").getString("mobile");

                                AppManager.getInstance(LoginActivity.this.context).setLoginStatus(true);
                                AppManager.getInstance(LoginActivity.this.context).setUserId(userId);
                                AppManager.getInstance(LoginActivity.this.context).setProfileName(name);
                                AppManager.getInstance(LoginActivity.this.context).setProfileEmail(email);
                                AppManager.getInstance(LoginActivity.this.context).setProfileMobile(mobile);
                                Intent intent = new Intent(LoginActivity.this.context, DashboardActivity.class);
                                intent.putExtra("isFromLogin", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        });

        dialog.show();
    }
}
