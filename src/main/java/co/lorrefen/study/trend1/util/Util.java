/*
 * Holds stateless helpers the screens call directly: a network check, an OK dialog, an e-mail
 * pattern check, number formatting, and a two-choice player picker that reports its result through
 * a callback. None of them keeps state between calls.
 */
package co.lorrefen.study.trend1.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;

import java.text.DecimalFormat;

/**
 * Small helpers shared by the screens: connectivity, dialogs, e-mail check and number display.
 */
public class Util {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // False both when there is no active network (null) and when one exists but is not yet
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void alertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The whole string must match Android's built-in address pattern; email must not be null,
     * because matcher is called on it directly.
     */
    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * At most two decimals and no trailing zeros: 75.0 shows as "75", 33.333 as "33.33".
     */
    public static String getDisplayValue(double value) {
        // The formatter uses the default locale's symbols, so in a comma-decimal locale 33.333
        // shows as "33,33".
        return new DecimalFormat("0.##").format(value);
    }

    /**
     * Rounds to two decimals, e.g. 66.6666 becomes 66.67.
     */
    public static double decimal2PlaceOnly(double value) {
        // Math.round returns a long, so dividing by 100.0 is what gives a double back: 66.6666 *
        // 100 = 6666.66, rounds to 6667, and 6667 / 100.0 = 66.67.
        return Math.round(value * 100) / 100.0;
    }

    /**
     * Asks which player to use; the callback gets 1 for the WebView player and 2 for ExoPlayer.
     */
    public static void showSelectPlayerDialog(Context context, final PlayerSelectionCallback playerSelectionCallback) {
        String[] players = {"WebView Player", "ExoPlayer"};
        new AlertDialog.Builder(context)
                .setTitle("Select Player")
                .setItems(players, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is the 0-based index into players, so adding 1 turns 0 into 1 and
                        // 1 into 2.
                        playerSelectionCallback.onPlayerSelection(which + 1);
                    }
                })
                .show();
    }

    /**
     * Unlike the other helpers, this is an instance method, so callers need a Util object. Steps
     * are powers of 1024: for example, 1536 is below 1048576, so it shows 1536 / 1024 = 1.5 as
     * "1.5 KB".
     */
    public String bytesIntoHumanReadable(long bytes) {
        long kilobyte = 1024;
        long megabyte = kilobyte * 1024;
        long gigabyte = megabyte * 1024;

        // Negative counts also fall into this branch, e.g. -5 shows as "-5 B".
        if (bytes < kilobyte) {
            return bytes + " B";
        } else if (bytes < megabyte) {
            return new DecimalFormat("0.##").format((double) bytes / kilobyte) + " KB";
        } else if (bytes < gigabyte) {
            return new DecimalFormat("0.##").format((double) bytes / megabyte) + " MB";
        } else {
            return new DecimalFormat("0.##").format((double) bytes / gigabyte) + " GB";
        }
    }
}
