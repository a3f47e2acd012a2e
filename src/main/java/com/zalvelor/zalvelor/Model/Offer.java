/*
 * Holds an offer's image, its text (JSON key "text") and an active flag, exposed only through
 * getters.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class Offer {
    @SerializedName("image")
    String image;
    /**
     * A Boolean rather than a boolean, so it is null when the key is absent.
     */
    @SerializedName("active")
    Boolean active;
    @SerializedName("text")
    String offerText;

    public String getImage() {
        return image;
    }

    public String getOfferText() {
        return offerText;
    }

    public Boolean getActive() {
        return active;
    }
}
