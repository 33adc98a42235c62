package co.lorrefen.study.trend1.players.exo.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * Holds a process-wide static Context; init must run before copyToClipboard, or the call throws
 * NullPointerException.
 */
public class ContextUtils {
    /**
     * Passing an application context avoids keeping an Activity alive through this static field.
     */
    public static Context context;
    public static void init(Context context) {
        ContextUtils.context = context;
    }
    public static void copyToClipboard(String text){
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("clipboard", text);
        clipboard.setPrimaryClip(clip);
        // A Toast needs a looper thread, so call this from the main thread.
        Toast.makeText(context,"Copied", Toast.LENGTH_SHORT).show();
    }
}
