/*
 * Wraps LocationManager to find the user's sublocality. The constructor registers this object with
 * every enabled provider; the updates themselves are dropped by the empty listener methods.
 * getSubLocality instead reads the newest cached last known fix, reverse-geocodes it and stores
 * the result. canGetLocation and showSettingsAlert let a caller check whether GPS or network
 * location is on and otherwise offer the system settings screen. stopUsingGPS ends the
 * registrations made at construction.
 */
package com.zalvelor.zalvelor.Services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.zalvelor.zalvelor.Utils.StorageUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Listens to the enabled location providers until stopUsingGPS, and turns the last known location
 * into its sublocality.
 */
public class GPSTracker implements LocationListener {
    /**
     * Builds the settings alert and starts the settings screen, so it must be a context able to
     * show a dialog.
     */
    private final Context mContext;
    private final LocationManager mLocationManager;

    public GPSTracker(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Registers for each enabled provider with a 60000 ms minimum interval and a 10 m minimum
        // distance; without location permission requestLocationUpdates throws SecurityException.
        for (String provider : mLocationManager.getProviders(true))
            mLocationManager.requestLocationUpdates(provider, 60000, 10, this);
    }

    public boolean canGetLocation() {
        // True if either the GPS or the network provider is on; other providers such as passive
        // are not counted.
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Stores the sublocality of the newest last known location with StorageUtils.saveLocation.
     * Nothing is stored when there is no location or no address for it.
     */
    public void getSubLocality(Activity activity) {
        Location location = null;
        // Keeps the most recent fix across enabled providers by timestamp. Example: a GPS fix at
        // time 1000 and a network fix at 2000 yield the network fix; a provider with no fix is
        // skipped.
        for (String provider : mLocationManager.getProviders(true)) {
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime()))
                location = last;
        }
        if (location == null)
            return;
        try {
            // Asks for at most one address; getFromLocation does blocking network work, so calling
            // this on the main thread stalls it.
            List<Address> addresses = new Geocoder(activity, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // getSubLocality can itself be null, and that null is what gets saved.
            if (addresses != null && !addresses.isEmpty())
                StorageUtils.saveLocation(activity, addresses.get(0).getSubLocality());
        } catch (IOException e) {
            // A geocoder failure is logged and leaves the stored location unchanged.
            Log.e("GPSTracker", "Geocoder failed", e);
        }
    }

    public void stopUsingGPS() {
        // Until this runs, the object stays registered with the system from the constructor.
        mLocationManager.removeUpdates(this);
    }

    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("GPS settings");
        alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Location updates arrive here and are ignored, as are the provider callbacks below.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
