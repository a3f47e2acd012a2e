package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed call. Callers read "message" or "error", depending on the endpoint.
 */
public class ErrorModel {
    @SerializedName("message")
    String message;
    @SerializedName("error")
    String error;

    public ErrorModel() {
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }
}
