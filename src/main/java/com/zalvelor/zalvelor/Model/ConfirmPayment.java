/*
 * Carries a single payment_id string under the JSON key of the same name, filled through the
 * setter and read through the getter.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class ConfirmPayment {

    @SerializedName("payment_id")
    String payment_id;

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getPayment_id() {
        return payment_id;
    }
}
