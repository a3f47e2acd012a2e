/*
 * Tests two lookups. NameFetch finds the owner's name and email through the Google account on the
 * device and the contacts provider, which is answered here by Contacts from two fixed rows.
 * NewAddressFragment.startGps asks to open settings when no location provider is on. Otherwise it
 * takes the last GPS fix, reverse-geocodes it through GeocoderShadow and stores the sub-locality.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zalvelor.zalvelor.Utils.NameFetch;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

public class LookupTest extends AppTest {

    /** The contacts provider's email rows: contact id, display name, address. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are the contact id, the display name and data1, which holds the email
            // address.
            MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "display_name", "data1"});
            for (Object[] row : new Object[][]{{1, "Asha Rao", "asha@gmail.com"}, {2, "Dev Mehta", "dev@work.com"}})
                if (Arrays.asList(args).contains(row[2]) && selection.startsWith("data1 = ?")) c.addRow(row);
            return c;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void ownerNameAndEmailComeFromGoogleAccountContact() {
        Context c = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // With no accounts on the device, getName returns an empty string.
        assertEquals("", NameFetch.getName(c));
        shadowOf(AccountManager.get(c)).addAccount(new Account("dev@work.com", "com.other"));
        // Only the "com.google" account's email is matched, so the name is Asha Rao even though
        // Dev Mehta also has a contact row.
        shadowOf(AccountManager.get(c)).addAccount(new Account("asha@gmail.com", "com.google"));
        assertEquals("Asha Rao", NameFetch.getName(c));
        assertEquals("asha@gmail.com", NameFetch.getEmailId(c));
    }

    @Test
    public void startGpsAsksForSettingsWhenOffElseLooksUpLastLocation() {
        ActivityController<AddressActivity> c = Robolectric.buildActivity(AddressActivity.class);
        // The phone and the locality list are stored before setup() so the activity reads them as
        // it is created.
        StorageUtils.setPhone(c.get(), "9123400002");
        StorageUtils.saveLocalityList(c.get(), Arrays.asList("Koramangala", "Indiranagar"));
        AddressActivity a = c.setup().get();
        NewAddressFragment f = (NewAddressFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
        ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, startGps shows the settings dialog instead of looking up a
        // location.
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        f.startGps();
        assertEquals("Location is not enabled. Do you want to go to the settings menu?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9352);
        here.setLongitude(77.6245);
        here.setTime(System.currentTimeMillis());
        // The simulated fix becomes the GPS provider's last known location.
        lm.simulateLocation(here);
        Address place = new Address(Locale.getDefault());
        place.setSubLocality("Koramangala");
        // The key matches the "latitude,longitude" string GeocoderShadow builds from the doubles,
        // so the lookup finds Koramangala.
        GeocoderShadow.PLACES.put("12.9352,77.6245", place);
        f.startGps();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The toast appears before the lookup finishes, so nothing follows "is ".
        assertEquals("Your Location is ", ShadowToast.getTextOfLatestToast());
        // The progress dialog closes once the lookup ends; after that the GPS listeners are
        // removed and the sub-locality is saved.
        waitUntil(() -> !progress.isShowing());
        assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals("Koramangala", StorageUtils.getLocation(a));
    }
}
