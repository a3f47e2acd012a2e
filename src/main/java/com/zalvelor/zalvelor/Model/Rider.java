/*
 * Describes a rider: name, phone (JSON key "phone", field number), photo URL, and latitude and
 * longitude kept as strings; all are read-only through getters.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

public class Rider {
    @SerializedName("name")
    String name;
    @SerializedName("phone")
    String number;
    @SerializedName("photoUrl")
    String photoUrl;
    /**
     * TrackActivity turns lat and lon into numbers with Double.parseDouble.
     */
    @SerializedName("lat")
    String lat;
    @SerializedName("lon")
    String lon;

    public Rider() {}

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }
}
