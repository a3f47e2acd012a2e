/*
 * Carries the status string Gson reads from the reply to posted feedback.
 */
package com.zalvelor.zalvelor.Responses;

import com.google.gson.annotations.SerializedName;

public class FeedbackResponse {

    @SerializedName("status")
    String status;

    public String getStatus() {
        return status;
    }
}
