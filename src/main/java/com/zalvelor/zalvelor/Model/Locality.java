package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A delivery area, named under "area".
 */
public class Locality {
    @SerializedName("area")
    String area;

    public String getArea() {
        return area;
    }
}
