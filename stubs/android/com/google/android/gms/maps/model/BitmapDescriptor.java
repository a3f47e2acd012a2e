// Stand-in for Google Play services' BitmapDescriptor (not served by Maven Central): names the drawable of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
