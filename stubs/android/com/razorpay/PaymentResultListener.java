/*
 * Stand-in for com.razorpay.PaymentResultListener of Razorpay's Android Checkout SDK
 * (com.razorpay:checkout), which no registry here serves. The activity that opens the checkout
 * implements it and hears the outcome.
 */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
