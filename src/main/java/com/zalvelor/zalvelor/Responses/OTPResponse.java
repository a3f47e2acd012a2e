/*
 * Carries the one-time code Gson reads from the "otp" field of a reply.
 */
package com.zalvelor.zalvelor.Responses;

import com.google.gson.annotations.SerializedName;

public class OTPResponse {
    @SerializedName("otp")
    String otp;

    public String getOtp() {
        return otp;
    }
}
