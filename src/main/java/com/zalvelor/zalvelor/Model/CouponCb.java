/*
 * Holds a Coupon together with an int discount, both read from JSON keys; the no-argument
 * constructor leaves them null and 0.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class CouponCb {
    @SerializedName("coupon")
    Coupon coupon;
    @SerializedName("discount")
    int discount;

    public CouponCb() {}

    public int getDiscount() {
        return discount;
    }

    public Coupon getCoupon() {
        return coupon;
    }
}
