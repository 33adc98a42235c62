/*
 * Drives the account screens end to end under Robolectric: each test opens LoginActivity as the
 * launcher, types into its fields and taps buttons. It then checks the error on an EditText, the
 * alert or dialog shown, the next activity started, and the loginStatus flag held in the
 * AppManager preferences. signIn fills the form on a fresh login screen, started waits for and
 * takes the next recorded activity start, and dialogWith and alertMessage wait for a dialog to
 * appear. The account data, server calls and sent OTPs come from TestHost, whose start runs before
 * every test.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Sign in, register, forgot password, device check, drawer; through the launcher's login screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void up() {
        TestHost.start();
    }

    /**
     * Builds LoginActivity through its whole start-up with the given intent; an ACTION_MAIN intent
     * opens it as a launch would, while the device-check test passes the intent the dashboard
     * started instead.
     */
    private static LoginActivity loginScreen(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Looks the field up on an Activity, or else casts the root to Dialog, so any other root fails
     * with a ClassCastException.
     */
    private static void type(Object root, int id, String text) {
        EditText e = root instanceof Activity ? ((Activity) root).findViewById(id) : ((Dialog) root).findViewById(id);
        e.setText(text);
    }

    /** Fills the login form and taps Login. */
    private static LoginActivity signIn(String mobile, String password) {
        // Each call builds a new login screen, so errors from an earlier attempt never carry over.
        LoginActivity login = loginScreen(new Intent(Intent.ACTION_MAIN));
        type(login, R.id.mobileNumberEditText, mobile);
        type(login, R.id.passwordEditText, password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    /**
     * Idles until the activity has recorded a start, then takes it. getNextStartedActivity removes
     * it from the queue, so two calls on one activity check two successive starts. The class is
     * compared by name because the intent only holds a ComponentName.
     */
    private static Intent started(Activity from, Class<?> cls) {
        TestHost.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The showing dialog (newest first) that holds the view id. */
    private static Dialog dialogWith(int id) {
        TestHost.idleUntil(() -> find(id) != null);
        return find(id);
    }

    private static Dialog find(int id) {
        // Walks the shown dialogs from the newest back and skips those no longer showing. After a
        // dialog is dismissed and another with the same layout opens, the new one is returned.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    /**
     * After reading the message, dismissing the alert and resetting the shadow makes the next call
     * wait for a fresh alert rather than return this one again.
     */
    private static String alertMessage() {
        TestHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        alert.dismiss();
        ShadowAlertDialog.reset();
        return message;
    }

    private static boolean loginStatus() {
        // Falls back to false when the key is absent. The tests expect true after each successful
        // sign-in and false after logout or a failed device check.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppManager", Context.MODE_PRIVATE).getBoolean("loginStatus", false);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void signInOpensDashboardWithProfileNameInDrawer() {
        LoginActivity login = signIn(TestHost.MOBILE, TestHost.PASSWORD);
        Intent intent = started(login, DashboardActivity.class);
        assertTrue(intent.getBooleanExtra("isFromLogin", false));
        assertTrue(login.isFinishing());
        assertTrue(loginStatus());

        // The dashboard is built from the very intent that was started, so its extras reach it.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        assertEquals(TestHost.NAME, ((TextView) dashboard.findViewById(R.id.nav_profileName)).getText().toString());
    }

    @Test
    public void loginFormErrorsStayOnLoginScreen() {
        // An empty number is caught first, then a nine-digit number is rejected as not valid, then
        // an empty password.
        LoginActivity login = signIn("", "x");
        assertEquals("Enter Mobile Number", error(login, R.id.mobileNumberEditText));
        login = signIn("987654321", "x");
        assertEquals("Enter valid Mobile Number", error(login, R.id.mobileNumberEditText));
        login = signIn(TestHost.MOBILE, "");
        assertEquals("Enter Password", error(login, R.id.passwordEditText));
        // Only the last screen is checked here: it must not have started anything.
        assertNull(shadowOf(login).peekNextStartedActivity());

        // A well-formed number with a wrong password passes the form checks, so the refusal comes
        // as an alert while the screen stays open.
        login = signIn(TestHost.MOBILE, "wrong-password");
        assertEquals("Incorrect mobile number or password", alertMessage());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(loginStatus());
    }

    @Test
    public void showHidePassword() {
        LoginActivity login = loginScreen(new Intent(Intent.ACTION_MAIN));
        EditText password = login.findViewById(R.id.passwordEditText);
        View eye = login.findViewById(R.id.passwordShowHideImageView);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void registerWithWrongThenRightOtp() {
        LoginActivity login = loginScreen(new Intent(Intent.ACTION_MAIN));
        login.findViewById(R.id.registerButton).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started(login, RegisterActivity.class)).setup().get();
        View submit = register.findViewById(R.id.submitButton);

        submit.performClick();
        assertEquals("Please enter name", error(register, R.id.nameEditText));
        type(register, R.id.nameEditText, "Ravi Kumar");
        type(register, R.id.mobileNumberEditText, "9123456780");
        // An address with no domain suffix is rejected even though the later fields are still
        // empty.
        type(register, R.id.emailEditText, "ravi@example");
        submit.performClick();
        assertEquals("Please enter valid email", error(register, R.id.emailEditText));
        type(register, R.id.emailEditText, "ravi@example.com");
        type(register, R.id.stateEditText, "Goa");
        type(register, R.id.passwordEditText, "pass1234");

        submit.performClick();
        Dialog otpDialog = dialogWith(R.id.otpEditText);
        TextView resend = otpDialog.findViewById(R.id.resendOTPTextView);
        // Resend stays disabled after 59 idle seconds and is enabled two seconds later, so the
        // countdown ends between 59 and 61 seconds after the dialog opens.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(resend.isEnabled());

        // The typed code always differs from the one sent: 222222 if the sent code is 111111,
        // otherwise 111111.
        String otp = TestHost.lastOtp("9123456780");
        type(otpDialog, R.id.otpEditText, otp.equals("111111") ? "222222" : "111111");
        otpDialog.findViewById(R.id.submitButton).performClick();
        assertEquals("Invalid OTP", alertMessage());
        assertNull(shadowOf(register).peekNextStartedActivity());

        // Submitting again opens a new OTP dialog, and the sent code is read again because this
        // submission may have issued a new one.
        submit.performClick();
        otpDialog = dialogWith(R.id.otpEditText);
        type(otpDialog, R.id.otpEditText, TestHost.lastOtp("9123456780"));
        otpDialog.findViewById(R.id.submitButton).performClick();
        assertTrue(started(register, DashboardActivity.class).getBooleanExtra("isFromLogin", false));
        assertTrue(loginStatus());
    }

    @Test
    public void forgotPasswordResetsAndSignsIn() {
        LoginActivity login = loginScreen(new Intent(Intent.ACTION_MAIN));
        login.findViewById(R.id.forgotButton).performClick();
        // At first the OTP field is GONE, so the first submit sends only the number; the second
        // submit, after the field shows, checks the code.
        Dialog forgot = dialogWith(R.id.otpLinearLayout);
        EditText otp = forgot.findViewById(R.id.otpEditText);
        assertEquals(View.GONE, otp.getVisibility());
        type(forgot, R.id.mobileNumberEditText, TestHost.MOBILE);
        forgot.findViewById(R.id.submitButton).performClick();
        TestHost.idleUntil(() -> otp.getVisibility() == View.VISIBLE);
        otp.setText(TestHost.lastOtp(TestHost.MOBILE));
        forgot.findViewById(R.id.submitButton).performClick();

        Dialog reset = dialogWith(R.id.confirmPasswordEditText);
        type(reset, R.id.passwordEditText, "newpass1");
        type(reset, R.id.confirmPasswordEditText, "newpass2");
        // Passwords that differ set an error on the confirm field and keep the reset dialog open.
        reset.findViewById(R.id.submitButton).performClick();
        assertEquals("Both Password should be same", ((EditText) reset.findViewById(R.id.confirmPasswordEditText)).getError().toString());
        type(reset, R.id.confirmPasswordEditText, "newpass1");
        reset.findViewById(R.id.submitButton).performClick();
        // Matching passwords sign in: the login screen itself starts the dashboard.
        started(login, DashboardActivity.class);
        assertTrue(loginStatus());

        // The new password now signs in, and the old one gets the same refusal as any wrong
        // password.
        started(signIn(TestHost.MOBILE, "newpass1"), DashboardActivity.class);
        signIn(TestHost.MOBILE, TestHost.PASSWORD);
        assertEquals("Incorrect mobile number or password", alertMessage());
    }

    @Test
    public void deviceCheckSendsBackToLoginWithServerMessage() throws Exception {
        Intent toDashboard = started(signIn(TestHost.MOBILE, TestHost.PASSWORD), DashboardActivity.class);
        // The same user signs in on another device before this one's dashboard checks the device.
        assertTrue(TestHost.api("tag", "login", "mobile", TestHost.MOBILE, "password", TestHost.PASSWORD, "androidId", "other-device").getBoolean("success"));

        // The dashboard is built only after the other device's sign-in, so its device check runs
        // against that newer session and sends it back to login.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, toDashboard).setup().get();
        Intent back = started(dashboard, LoginActivity.class);
        assertFalse(loginStatus());
        String message = back.getStringExtra("deviceVerificationMessage");
        assertEquals("Your account is logged in on another device. Please login again.", message);

        // Opening login with that intent shows the server's message in a dialog that is found by
        // its OK button.
        loginScreen(back);
        Dialog alert = dialogWith(R.id.okButton);
        assertEquals(message, ((TextView) alert.findViewById(R.id.messageTextView)).getText().toString());
    }

    @Test
    public void drawerEntriesAndLogout() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                started(signIn(TestHost.MOBILE, TestHost.PASSWORD), DashboardActivity.class)).setup().get();
        ViewGroup menus = dashboard.findViewById(R.id.menusLinearLayout);
        // The first five drawer entries open these screens in order, beginning with the dashboard
        // itself; the sixth starts a chooser and the seventh an ACTION_VIEW intent.
        Class<?>[] screens = {DashboardActivity.class, MyCoursesActivity.class, LiveClassActivity.class,
                DownloadsTabViewActivity.class, AboutUsActivity.class};
        assertEquals(7, menus.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            menus.getChildAt(i).performClick();
            started(dashboard, screens[i]);
        }
        menus.getChildAt(5).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(dashboard).getNextStartedActivity().getAction());
        menus.getChildAt(6).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(dashboard).getNextStartedActivity().getAction());

        // About Us is opened again by its menu title, and the text under content_frame must hold
        // the app name and URL strings.
        TestHost.menu(dashboard, "About Us");
        AboutUsActivity about = TestHost.open(dashboard, AboutUsActivity.class).get();
        assertEquals("About Us", ((TextView) about.findViewById(R.id.headerTitleTextView)).getText().toString());
        StringBuilder shown = new StringBuilder();
        texts(about.findViewById(R.id.content_frame), shown);
        assertTrue(shown.toString().contains(about.getString(R.string.app_name)));
        assertTrue(shown.toString().contains(about.getString(R.string.application_url)));

        dashboard.findViewById(R.id.logoutButton).performClick();
        // Logout must start login with NEW_TASK and CLEAR_TASK. Masking the flags lets other flags
        // be present too.
        int newClearedTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newClearedTask, started(dashboard, LoginActivity.class).getFlags() & newClearedTask);
        assertTrue(dashboard.isFinishing());
        assertFalse(loginStatus());
    }

    /**
     * Walks the tree depth first and appends each TextView's text on its own line. Buttons and
     * EditTexts count as TextViews, while a ViewGroup is only descended into.
     */
    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
