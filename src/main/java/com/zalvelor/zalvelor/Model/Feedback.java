/*
 * Pairs a rating with an order number, both required by the constructor, and an optional reason
 * added through setReason.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class Feedback {
    @SerializedName("rating")
    String rating;
    @SerializedName("orderNumber")
    String orderNumber;
    @SerializedName("reason")
    String reason;

    public Feedback(String rating, String orderNumber) {
        this.rating = rating;
        this.orderNumber = orderNumber;
    }

    /**
     * Until this is called, reason stays null.
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

}
