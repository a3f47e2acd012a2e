/*
 * Holds one transaction id under the JSON key "txnId", set only through setTxnId.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class PaymentData {
    @SerializedName("txnId")
    String txnId;

    public PaymentData() {

    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;

    }
}
