package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A token under "token": the login token the server returns, or the push token the app registers.
 */
public class Token {
    @SerializedName("token")
    String token;

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
