/*
 * Holds one message string read from the JSON key "message".
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class RegisterUserError {

    @SerializedName("message")
    String message;

    public RegisterUserError() {

    }


    public String getMessage() {
        return message;
    }
}
