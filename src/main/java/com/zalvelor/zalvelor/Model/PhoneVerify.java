/*
 * Carries a phone and a token for verification; the phone setter stores the number with a leading
 * zero added.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class PhoneVerify {
    @SerializedName("phone")
    String phone;
    @SerializedName("token")
    String token;

    public void setPhone(String phone) {
        // The "0" is always prepended, e.g. "123" is stored as "0123".
        this.phone = "0" + phone;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
