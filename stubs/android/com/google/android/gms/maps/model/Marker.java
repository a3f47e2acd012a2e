// Stand-in for Google Play services' Marker (not served by Maven Central): a position and title kept in memory.
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng mPosition;
    private final String mTitle;

    public Marker(MarkerOptions options) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public String getTitle() {
        return mTitle;
    }
}
