/*
 * Shows a map that follows the rider for one order, plus the rider's name and a call action.
 * onCreate takes the order number from the "OrderNo" extra, starts loading the map and requests
 * the rider details once to fill the name, phone and first position. When the map is ready, it
 * places a marker if a position is already known and starts a Runnable on a main-thread Handler
 * that asks for the rider again every 30 s and moves or creates the marker. onPause drops the
 * pending poll and onResume posts it again.
 */
package com.zalvelor.zalvelor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Rider;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.CustomTypefaceSpan;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TrackActivity extends ActionBarActivity implements OnMapReadyCallback {
    private Handler mHandler;
    private GoogleMap mMap;
    private String orderNumber;
    private Marker mMarker;
    private String mRidername;
    private String mRiderphone;
    private String mRiderphotoUrl;
    private String lat;
    private String lon;
    /**
     * The polling task; it stays null until onMapReady builds it, which is how onResume knows
     * whether polling can start.
     */
    Runnable refresh;

    private static String TAG = "TrackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Handler belongs to the main thread's looper, so every run of refresh, and with it
        // the map and marker updates, happens on the UI thread.
        mHandler = new Handler();
        super.onCreate(savedInstanceState);
        Log.i(TAG,"Here");
        setContentView(R.layout.activity_track);
        TextView yourServer = (TextView) findViewById(R.id.yourServer);
        yourServer.setTypeface(CustomFont.getRegular(TrackActivity.this));
        Log.i(TAG,"here again");
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        setUpToolbar();
        Intent intent = getIntent();
        orderNumber = intent.getStringExtra("OrderNo");

        Log.i(TAG,orderNumber);
        ApiService apiService = ZalvelorService.getInstance(TrackActivity.this);
        // The map loads on its own, so this response may come before or after onMapReady; the
        // position it stores is used only if it arrives first, otherwise the first poll places the
        // marker.
        apiService.trackOrder(orderNumber, new Callback<Rider>() {
            @Override
            public void success(Rider rider, Response response) {
                Log.i("Track",rider.getName());
                mRidername = rider.getName();
                mRiderphone = rider.getNumber();
                mRiderphotoUrl = rider.getPhotoUrl();
                lat = rider.getLat();
                lon = rider.getLon();
                TextView tv = (TextView) findViewById(R.id.rider_name);
                tv.setText(mRidername);
                tv.setTypeface(CustomFont.getExtraBold(TrackActivity.this));

            }
            @Override
            public void failure(RetrofitError error) {
                Snackbar.make(findViewById(R.id.activity_track), "Could not retrieve rider details", Snackbar.LENGTH_LONG).show();

            }
        });
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(5);
        getSupportActionBar().setTitle(setFont("Track Your Order"));
    }

    /**
     * Wraps the text in a span that applies the regular custom font from index 0 to the full
     * length, so the whole title shows in that typeface.
     */
    private SpannableString setFont(CharSequence s)
    {
        SpannableString s1 = new SpannableString(s);
        s1.setSpan(new CustomTypefaceSpan("", CustomFont.getRegular(TrackActivity.this)), 0, s1.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return s1;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;
        // Both coordinates must be present to place a marker, which is only the case if the first
        // track response beat the map; a zoom of 14 centres the view on the rider.
        if(lat != null && lon != null) {
            LatLng riderPosition = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
             mMarker = mMap.addMarker(new MarkerOptions().position(riderPosition).title(mRidername).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_copy)));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(riderPosition, 14));
        }
        final ApiService apiService = ZalvelorService.getInstance(TrackActivity.this);
        // Each run makes one request. Its response, or its failure, schedules the next run, 30000 ms
        // (30 s) later, so at most one poll is pending at a time.
        refresh = new Runnable() {
            @Override
            public void run() {
                apiService.trackOrder(orderNumber, new Callback<Rider>() {

                    @Override
                    public void success(Rider r, Response response) {
                        // A response without both coordinates leaves the map untouched but still
                        // schedules the next poll.
                        if(r.getLat() != null && r.getLon() != null) {
                            // Later positions only move the existing marker and leave the camera
                            // where the user put it; the camera jumps to the rider only when the
                            // marker is first created.
                            if (mMarker != null)
                                mMarker.setPosition(new LatLng(Double.parseDouble(r.getLat()), Double.parseDouble(r.getLon())));
                            else {
                                LatLng riderPosition = new LatLng(Double.parseDouble(r.getLat()),Double.parseDouble(r.getLon()));
                                mMarker = mMap.addMarker(new MarkerOptions().position(riderPosition).title(mRidername).icon(BitmapDescriptorFactory.fromResource(R.drawable.location_copy)));
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(riderPosition, 14));
                            }
                        }

                        mHandler.postDelayed(refresh,30000 );
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mHandler.postDelayed(refresh, 30000);
                    }
                });
            }
        };
        // The first run is posted at once rather than after 30 s, so tracking starts as soon as
        // the map is ready.
        mHandler.post(refresh);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending delayed run so no new poll is scheduled from the Handler while the
        // activity is hidden.
        mHandler.removeCallbacks(refresh);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in front: poll again at once (refresh exists once the map is ready).
        if (refresh != null) mHandler.post(refresh);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_track, menu);
        // Returning true makes the menu from menu_track visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ACTION_CALL places the call directly instead of opening the dialler. mRiderphone is set
        // only by the first track response; until then there is no one to call.
        if(item.getItemId() == R.id.track_call && mRiderphone != null) {
            Intent i = new Intent(Intent.ACTION_CALL);
            i.setData(Uri.parse("tel:"+mRiderphone));
            startActivity(i);
        }
        // The superclass still gets every item, including the up button set in setUpToolbar.
        return super.onOptionsItemSelected(item);
    }
}
