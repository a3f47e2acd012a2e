package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * The payer's details and the amount due for a payment link.
 */
public class PaymentLink {
    @SerializedName("name")
    String name;
    @SerializedName("email")
    String email;
    @SerializedName("phone")
    String phone;
    @SerializedName("paymentDue")
    int paymentDue;

    public PaymentLink(String name, String email, String phone, int paymentDue) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.paymentDue = paymentDue;
    }
}
