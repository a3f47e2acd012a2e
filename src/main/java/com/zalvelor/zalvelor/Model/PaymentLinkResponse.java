/*
 * Returns a link string and an internalHash, both read from JSON and exposed only through getters.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class PaymentLinkResponse {
    @SerializedName("link")
    String link;
    @SerializedName("internalHash")
    String internalHash;

    public String getLink() {
        return link;
    }

    public String getInternalHash() {
        return internalHash;
    }
}
