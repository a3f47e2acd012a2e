/*
 * Wraps one error string read from the JSON key "error".
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class CouponError {
    @SerializedName("error")
    String error;

    public String getError() {
        return error;
    }
}
