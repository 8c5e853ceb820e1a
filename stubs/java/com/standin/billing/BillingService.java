/*
 * Stand-in for the payment service that PayUtils hands a purchase to. No real billing can be had
 * here, so every purchase is answered unpaid, on the main thread, after pay returns.
 */
package com.standin.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BillingService {

    public interface PayListener {
        void onResult(boolean paid);
    }

    public static void pay(Activity activity, int item, PayListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(false));
    }
}
