package com.zalvelor.zalvelor;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device's geocoder in the tests (robolectric.properties): it knows the places put in PLACES, by their coordinates. */
@Implements(Geocoder.class)
public class GeocoderShadow {
    static final Map<String, Address> PLACES = new HashMap<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address place = PLACES.get(latitude + "," + longitude);
        return place == null ? Collections.<Address>emptyList() : Collections.singletonList(place);
    }
}
