/*
 * Gson model for a user, used both as a parsed response and as a request body built through
 * setters. Only _id, name, email, phone and referralCode can be read back. password, deliveryTime,
 * token and address are write-only and are only serialized when the object is sent.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A signed-in, guest or Facebook user; also the "userInfo" of an order.
 */
public class User {
    @SerializedName("_id")
    String _id;
    @SerializedName("name")
    String name;
    @SerializedName("email")
    String email;
    /**
     * Set through setPassword and never read in this class; it goes out with the rest of the
     * object when serialized.
     */
    @SerializedName("password")
    String password;
    @SerializedName("phone")
    String phone;
    @SerializedName("referralCode")
    String referralCode;
    @SerializedName("deliveryTime")
    String deliveryTime;
    @SerializedName("token")
    String token;
    /**
     * Address is not imported here, so it resolves to a class in this package.
     */
    @SerializedName("address")
    Address address;

    public User() {
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
