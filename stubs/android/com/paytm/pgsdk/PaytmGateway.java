// Stand-in for the Paytm payment gateway (not served by Maven Central; a billing service): always answers unpaid, unless a test sets another instance.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PaytmGateway {
    private static PaytmGateway sInstance = new PaytmGateway();

    public static PaytmGateway getInstance() {
        return sInstance;
    }

    public static void setInstance(PaytmGateway gateway) {
        sInstance = gateway;
    }

    public void startPayment(Activity activity, String orderId, int amount, final PaytmPaymentCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onUnpaid("Payment was not completed");
            }
        });
    }
}
