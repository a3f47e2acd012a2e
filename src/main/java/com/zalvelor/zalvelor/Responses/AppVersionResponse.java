/*
 * Wraps the server's reply to an app-version check, filled by Gson from the JSON field "response".
 */
package com.zalvelor.zalvelor.Responses;

import com.google.gson.annotations.SerializedName;

public class AppVersionResponse {

    @SerializedName("response")
    String response;

    AppVersionResponse(String str) {
        this.response = str;
    }

    public String getSupported() {
        return response;
    }

    public Boolean isSupported() {
        // Case-sensitive exact match.
        return response.equals("Supported");
    }
}
