package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body holding just an email address under "email".
 */
public class Email {
    @SerializedName("email")
    String email;

    public Email() {
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
