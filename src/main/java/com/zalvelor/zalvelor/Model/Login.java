/*
 * Gson request body pairing the credentials as "email" and "password"; it has no getters, so it is
 * only written out.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Request body of a sign-in.
 */
public class Login {
    @SerializedName("email")
    String email;
    @SerializedName("password")
    String password;

    public Login(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
