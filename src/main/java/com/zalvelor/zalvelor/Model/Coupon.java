/*
 * Pairs a coupon code with the cart, user and total it applies to, plus reason and type strings,
 * each mapped to the JSON key of the same name.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Coupon {
    @SerializedName("couponCode")
    String couponCode;
    @SerializedName("cart")
    ArrayList<Object> cart;
    @SerializedName("user")
    User user;
    @SerializedName("total")
    int total;
    @SerializedName("reason")
    String reason;
    @SerializedName("type")
    String type;

    /**
     * Only four fields are set here; reason and type stay null unless filled from JSON, and total
     * is a plain int.
     */
    public Coupon(String couponCode, ArrayList<Object> cart, User user, int total) {
        this.couponCode = couponCode;
        this.cart = cart;
        this.user = user;
        this.total = total;
    }
}
