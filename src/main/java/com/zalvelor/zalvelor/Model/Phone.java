/*
 * Wraps a single phone string under the JSON key "phone".
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class Phone {
    @SerializedName("phone")
    String phone;

    public Phone(String phone) {
        this.phone = phone;
    }
}
