/*
 * Resolves the single activity this package declares for the launcher intent, starts it through
 * Robolectric and checks that it is the login screen. The recursive collect walk flattens the
 * visible view tree into one indented line per text, using the hint when the text is empty. The
 * test prints that text and searches it for the expected labels. It then lays the decor view out
 * at a fixed 480x800 and draws it into a bitmap saved as a PNG. TestHost.start is called before
 * anything else in the test.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does: the manifest's MAIN/LAUNCHER entry, against the stub server.
 * Also the README's start command: prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherOpensTheLoginScreen() throws Exception {
        TestHost.start();
        // setPackage limits resolution to this app, so launcher activities of other installed
        // packages cannot count toward the single-entry check below.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one launcher entry is allowed; zero or several fail here before any class
        // lookup.
        assertEquals(1, entries.size());
        // The class comes from the resolved entry rather than a literal, so the test follows
        // whatever the manifest declares; asSubclass throws ClassCastException if it is not an
        // Activity.
        Class<? extends Activity> cls = Class.forName(entries.get(0).activityInfo.name).asSubclass(Activity.class);
        // The launcher intent is passed in so the started activity sees the same intent the
        // launcher would send.
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().visible().get();
        assertTrue(activity instanceof LoginActivity);

        StringBuilder shown = new StringBuilder();
        collect(activity.getWindow().getDecorView(), shown);
        System.out.println("Screen shows:\n" + shown);
        for (String text : new String[]{"Mobile Number", "Password", "Login", "Register", "Forgot Password?"}) {
            // The label is the assertion message, so a failure names the text that was missing.
            assertTrue(text, shown.toString().contains(text));
        }

        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 480x800 size whatever the device configuration is, and layout must
        // follow measure before draw; the bitmap below has the same size, so the drawing fills it
        // exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory; creating target first keeps
        // FileOutputStream from failing when the directory does not exist.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder out) {
        // Returning before the recursion skips a hidden view's whole subtree, so children of an
        // invisible group never appear even if they are themselves visible.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // String.valueOf on a null hint yields the four letters "null", which the next line
            // uses to drop views that have neither text nor hint.
            String line = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!"null".equals(line)) out.append("  ").append(line).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
