/*
 * Models one order: its meals, amount due, user, status, payment details, discount, tax and
 * coupon, each mapped to a JSON key. The constructor fills the meals, amount and user and fixes
 * the channel; the remaining fields are filled later through setters or come back from JSON.
 * getOrderDate turns the string timestamp into a Date; the other methods only store or return
 * fields.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Order {
    @SerializedName("meals")
    List<Meal> mMeals;
    /**
     * paymentDue, discount and tax are ints, so an absent key or an unset value reads as 0.
     */
    @SerializedName("paymentDue")
    int paymentDue;
    @SerializedName("userInfo")
    User user;
    @SerializedName("timestamp")
    String timestamp;
    /**
     * Unlike its neighbours, orderNumber has no SerializedName annotation; it is filled through
     * setOrderNumber.
     */
    String orderNumber;
    @SerializedName("status")
    String status;
    @SerializedName("paymentData")
    PaymentData paymentData;
    @SerializedName("discount")
    int discount;
    /**
     * A Boolean, so it stays null until setOnlinePayment is called or the key arrives.
     */
    @SerializedName("onlinePayment")
    Boolean onlinePayment;
    @SerializedName("internalHash")
    String internalHash;
    @SerializedName("channel")
    String channel;
    @SerializedName("tax")
    int tax;
    @SerializedName("coupon")
    Coupon coupon;

    /**
     * channel defaults to "android" here; setChannel can override it afterwards, and the fields
     * not taken here keep their defaults (null or 0).
     */
    public Order(List<Meal> mMeals, int paymentDue, User user) {
        this.mMeals = mMeals;
        this.paymentDue = paymentDue;
        this.user = user;
        this.channel = "android";
    }

    public List<Meal> getMeals() {
        return mMeals;
    }


    public int getPaymentDue() {
        return paymentDue;
    }

    public User getUser() {
        return user;
    }


    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setPaymentData(PaymentData paymentData) {
        this.paymentData = paymentData;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getDiscount() {
        return discount;
    }

    public void setOnlinePayment(Boolean onlinePayment) {
        this.onlinePayment = onlinePayment;
    }

    public void setInternalHash(String internalHash) {
        this.internalHash = internalHash;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setTax(int tax) {
        this.tax = tax;
    }

    public int getTax() {
        return tax;
    }

    /**
     * Parses timestamps with millisecond precision. The trailing Z marks UTC, so the time is read
     * in UTC. Text in any other shape throws ParseException.
     */
    public Date getOrderDate() throws ParseException {
        // A new formatter is built on every call, so no formatter state is shared between calls;
        // the zone is set before parsing so the digits are read as UTC rather than device-local
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date orderDate = sdf.parse(timestamp);
        return orderDate;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }
}
