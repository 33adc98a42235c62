package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.stub.StudyStubServer;
import co.lorrefen.study.trend1.util.AppManager;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Shared test helper: the stub server (stubs/server), the seeded user, waiting on the main looper, and screen steps. */
public final class TestHost {
    /** The seeded user (stubs/server/seed.json). */
    public static final String USER_ID = "1", NAME = "Asha Verma", EMAIL = "asha@example.com", MOBILE = "9876543210", PASSWORD = "secret123";
    /** The ANDROID_ID this test device reports. */
    public static final String DEVICE = "robolectric-device-1";
    private static String base;

    /**
     * Call first in each test (@Before): starts the stub server once per JVM and points study.host,
     * youtube.host and vimeo.host at it (before any app class reads them), reloads the server's seed
     * (so each test starts from the same state), sets this device's ANDROID_ID and Picasso's provider.
     */
    public static String start() {
        try {
            if (base == null) {
                base = StudyStubServer.start();
                for (String k : new String[]{"study.host", "youtube.host", "vimeo.host"}) System.setProperty(k, base);
            }
            StudyStubServer.reset();
        } catch (Exception e) {
            throw new AssertionError("stub server", e);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
        Robolectric.setupContentProvider(PicassoProvider.class, "co.lorrefen.study.trend1.com.squareup.picasso");
        return base;
    }

    /** Stores the seeded user as signed in, as LoginActivity does after a successful login. */
    public static void signIn() {
        AppManager m = AppManager.getInstance(RuntimeEnvironment.getApplication());
        m.setUserId(USER_ID);
        m.setProfileName(NAME);
        m.setProfileEmail(EMAIL);
        m.setProfileMobile(MOBILE);
        m.setLoginStatus(true);
    }

    /** Runs the main looper (Volley replies arrive there) until cond holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met within 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether some thread is running code of cls (or of a class nested in it). */
    public static boolean running(Class<?> cls) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack)
                if (e.getClassName().equals(cls.getName()) || e.getClassName().startsWith(cls.getName() + "$")) return true;
        return false;
    }

    /** The OTP the server last made for this mobile (null if none). */
    public static String lastOtp(String mobile) {
        return StudyStubServer.otp(mobile);
    }

    /** Posts one study API call straight to the server (e.g. a login from another device): api("tag", "login", "mobile", ...). */
    public static JSONObject api(String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2)
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/study_api_u19/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs in the seeded user on the launcher's login screen and follows it to the dashboard. */
    public static DashboardActivity dashboard() {
        return dashboard(Robolectric.buildActivity(LoginActivity.class).setup().get(), MOBILE, PASSWORD);
    }

    /** Signs in on the login screen login and follows it to the dashboard. */
    public static DashboardActivity dashboard(LoginActivity login, String mobile, String password) {
        return dashboardController(login, mobile, password).get();
    }

    /** As dashboard(login, mobile, password), giving the dashboard's controller. */
    public static ActivityController<DashboardActivity> dashboardController(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.mobileNumberEditText)).setText(mobile);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return open(login, DashboardActivity.class);
    }

    /** Opens the drawer of a (built by MenuActivity.createMenu) and taps the entry titled title. */
    public static void menu(Activity a, String title) {
        a.findViewById(R.id.headerMenuButton).performClick();
        ViewGroup menus = a.findViewById(R.id.menusLinearLayout);
        for (int i = 0; i < menus.getChildCount(); i++)
            if (title.equals(text(menus.getChildAt(i), R.id.titleTextView))) {
                menus.getChildAt(i).performClick();
                return;
            }
        throw new AssertionError("no drawer entry " + title);
    }

    /** Takes the next activity from started, checks it is cls and sets it up. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Takes the next activity from started, whatever its class, and sets it up. */
    public static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view id on a and opens the activity cls it starts. */
    public static <T extends Activity> ActivityController<T> click(Activity a, int id, Class<T> cls) {
        a.findViewById(id).performClick();
        return open(a, cls);
    }

    /** The RecyclerView id on a, once its adapter holds count items. */
    public static RecyclerView list(Activity a, int id, int count) {
        RecyclerView rv = a.findViewById(id);
        idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /** The item view at position, once it is bound. */
    public static View row(RecyclerView rv, int position) {
        idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the header search of a and types query. */
    public static void search(Activity a, String query) {
        a.findViewById(R.id.headerSearchButton).performClick();
        SimpleSearchView searchView = a.findViewById(R.id.searchView);
        ((EditText) searchView.getChildAt(0)).setText(query);
    }

    /** The newest dialog, once it is showing and holds the view id. */
    public static Dialog dialogWith(int id) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }
}
