/*
 * Starts a billing payment for one item id and maps the boolean result onto the two callback
 * methods. The callback is read when the result arrives, not when payMoney is called; with none
 * set, the result is dropped.
 */
package com.zalnorex.chatbot.utils;

import android.app.Activity;

import com.standin.billing.BillingService;

/**
 * Pays for a VIP plan through the billing service; the answer reaches the callback set by then.
 */
public class PayUtils {
    private final Activity activity;
    private IPayUtilCallback iPayUtilCallback;

    public PayUtils(Activity activity) {
        this.activity = activity;
    }

    public void payMoney(int item) {
        BillingService.pay(activity, item, paid -> {
            if (iPayUtilCallback == null) return;
            if (paid) {
                iPayUtilCallback.onPaySuccess();
            } else {
                iPayUtilCallback.onPayFailure();
            }
        });
    }

    public void setIPayUtilCallback(IPayUtilCallback iPayUtilCallback) {
        this.iPayUtilCallback = iPayUtilCallback;
    }

    public interface IPayUtilCallback {
        void onPaySuccess();

        void onPayFailure();
    }
}
