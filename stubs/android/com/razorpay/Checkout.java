/*
 * Stand-in for com.razorpay.Checkout of Razorpay's Android Checkout SDK (com.razorpay:checkout),
 * which no registry here serves, for a billing service that is not reachable here. open() shows
 * the order (name, description, amount from the options) in a plain dialog built in code; the
 * dialog can only be closed (its button or back), and closing it answers unpaid through the activity's
 * PaymentResultListener.onPaymentError. Nothing here ever reports a payment.
 */
package com.razorpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;

import java.util.Locale;

public class Checkout {

    /** Razorpay's code for a checkout the user closed without paying. */
    private static final int PAYMENT_CANCELED = 0;

    public void open(final Activity activity, JSONObject options) {
        String amount = String.format(Locale.US, "%.2f", options.optLong("amount") / 100.0);
        final DialogInterface.OnClickListener unpaid = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((PaymentResultListener) activity).onPaymentError(PAYMENT_CANCELED, "Payment cancelled by user");
            }
        };
        new AlertDialog.Builder(activity)
                .setTitle(options.optString("name"))
                .setMessage(options.optString("description") + "\n" + options.optString("currency") + " " + amount
                        + "\n\nPayments are not available here.")
                .setNegativeButton("Close", unpaid)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        unpaid.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                })
                .show();
    }
}
