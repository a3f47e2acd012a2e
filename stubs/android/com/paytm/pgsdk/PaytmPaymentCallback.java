// Stand-in for the Paytm payment SDK's callback (not served by Maven Central).
package com.paytm.pgsdk;

public interface PaytmPaymentCallback {
    void onPaid(String txnId);

    void onUnpaid(String reason);
}
