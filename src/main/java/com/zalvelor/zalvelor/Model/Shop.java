/*
 * Holds one closed flag read from JSON; a null Boolean when absent.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class Shop {
    @SerializedName("closed")
    Boolean closed;

    public Shop() {}

    public Boolean getClosed() {
        return closed;
    }
}
