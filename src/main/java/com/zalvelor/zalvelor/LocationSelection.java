/*
 * Lets the user pick a locality from an autocomplete list and returns to MainActivity. Localities
 * come from the cached storage list when one exists; otherwise they come from the server and are
 * then sorted and cached for the next visit. Either path sets mSelection when an item is tapped.
 * The select button reads it and, if it differs from the stored locality while the cart holds
 * items, asks before clearing the cart and saving the new locality.
 */
package com.zalvelor.zalvelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Locality;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationSelection extends ActionBarActivity {

    private static String TAG = "LocationSelection";

    /**
     * Assigned in both loading paths; null until then.
     */
    AutoCompleteTextView location;

    /**
     * Set only when an item is tapped in the drop-down; text typed without tapping leaves it null
     * or at the previous pick.
     */
    SpannableString mSelection;

    /**
     * Styled copies of mStringAreas for the cached path; mStringAreas holds the plain names used
     * by both paths.
     */
    List<SpannableString> mAreas = new ArrayList<>();

    List<String> mStringAreas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_selection);

        EditText city = (EditText) findViewById(R.id.city);
        city.setTypeface(CustomFont.getRegular(this));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A missing toolbar is only logged, and setup continues.
        if (toolbar == null) {
            Log.i(TAG, "Toolbar is NULL");
        }
        setSupportActionBar(toolbar);
        initInstances();

        // A non-null cached list skips the network call entirely.
        if (StorageUtils.getLocalityList(this) != null) {

            mStringAreas.addAll(StorageUtils.getLocalityList(this));
            // Sorted after copying, so cached [Zeta, Alpha] becomes [Alpha, Zeta] before each name
            // is wrapped in the regular font.
            Collections.sort(mStringAreas);

            for (String area : mStringAreas) {
                mAreas.add(CustomFont.getRegularFont(area, this));
            }

            final ArrayAdapter<SpannableString> adapter = new ArrayAdapter<SpannableString>(this,
                    R.layout.select_dialog_item_material, mAreas);

            location = (AutoCompleteTextView) findViewById(R.id.choose_location);

            // View.post queues this on the UI thread to run after the view is attached, so
            // showDropDown has a window to show in.
            findViewById(R.id.choose_location).post(new Runnable() {
                @Override
                public void run() {
                    location.setAdapter(adapter);
                    location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The cast holds because this adapter's items are SpannableStrings.
                            mSelection = (SpannableString) parent.getItemAtPosition(position);
                        }
                    });

                    location.setTypeface(CustomFont.getRegular(LocationSelection.this));
                    location.showDropDown();
                    location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            location.showDropDown();
                        }
                    });
                }
            });


        } else {

            ApiService apiService = ZalvelorService.getInstance();
            apiService.getLocalities(new Callback<List<Locality>>() {
                @Override
                public void success(List<Locality> localities, Response response) {

                    // Only each locality's area name is kept.
                    for (Locality locality : localities) {
                        mStringAreas.add(locality.getArea());
                    }

                    // Sorted before being cached, so the cached path later reads an already sorted
                    // list.
                    Collections.sort(mStringAreas);

                    StorageUtils.saveLocalityList(LocationSelection.this, mStringAreas);
                    Log.i(TAG, "Got Successful response");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(LocationSelection.this,
                            R.layout.select_dialog_item_material, mStringAreas);

                    location = (AutoCompleteTextView) findViewById(R.id.choose_location);
                    location.setAdapter(adapter);
                    location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // this adapter holds plain strings
                            mSelection = new SpannableString((CharSequence) parent.getItemAtPosition(position));
                        }
                    });
                    location.showDropDown();
                    location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            location.showDropDown();
                        }
                    });
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure only a log line is written and no list is set up, so mSelection
                    // stays null and the select button shows the error text.
                    Log.i(TAG, "Failed " + error.getMessage());
                }
            });
        }

        Button b = (Button) findViewById(R.id.btn_select);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing picked: the error text is shown and the screen stays.
                if (mSelection == null) {

                    TextView txt_error = (TextView) findViewById(R.id.txt_error);
                    txt_error.setVisibility(View.VISIBLE);

                }

                else if (mSelection.toString().equals(StorageUtils.getLocality(LocationSelection.this))) {
                    // The pick matches the stored locality as plain text, so nothing is saved or
                    // cleared and the screen just closes.
                    launchMain();
                }
                else {
                    // Only a non-empty cart needs confirmation; otherwise the new locality is
                    // saved at once.
                    if (CartService.getInstance(LocationSelection.this).getTotalItems() > 0)
                        showLocatityChangeAlert();
                    else {
                        StorageUtils.saveLocality(LocationSelection.this, mSelection.toString());
                        launchMain();
                    }
                }
            }
        });

    }

    /**
     * finish ends this screen, and the intent with FLAG_ACTIVITY_CLEAR_TOP closes any activities
     * above an existing MainActivity.
     */
    public void launchMain() {
        finish();
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Ok clears the cart and saves mSelection; Cancel only dismisses the dialog, leaving the
     * locality, the cart and this screen as they were.
     */
    public void showLocatityChangeAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(CustomFont.getBoldFont("Changing Locality", this));
        alertDialog.setMessage(CustomFont.getRegularFont("Changing locality will clear the cart. Do you want to continue?", this));

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The new locality is saved only after the cart is cleared.
                CartService.clearCart();
                StorageUtils.saveLocality(LocationSelection.this, mSelection.toString());
                launchMain();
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
     * Must run after setSupportActionBar, since every call here goes to the action bar that the
     * toolbar provides.
     */
    private void initInstances() {
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(5);
        getSupportActionBar().setTitle(CustomFont.getRegularFont("Select Your Locality", this));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_location_selection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super, so this activity is not finished directly; it relies on
     * FLAG_ACTIVITY_CLEAR_TOP to remove it when MainActivity is already below it in the task.
     * Nothing is saved on this path.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
