package com.zalvelor.zalvelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.StorageUtils;

/**
 * Picks the delivery address before checkout: stored addresses in AddressFragment, or
 * NewAddressFragment when none is stored. Guests also give a name and email here.
 */
public class AddressActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orders need a verified phone; PhoneVerificationActivity comes back here once it is.
        if (!StorageUtils.hasPhone(this)) {
            Intent intent = new Intent(this, PhoneVerificationActivity.class);
            intent.putExtra("Activity", "AddressActivity");
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_address);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(5f);
        getSupportActionBar().setTitle(CustomFont.getRegularFont("Delivery Address", this));

        // AddressAdapter and NewAddressFragment read these fields only for guests.
        if (StorageUtils.getUser(this) != null) {
            findViewById(R.id.guest_details).setVisibility(View.GONE);
        }
        ((EditText) findViewById(R.id.editText_name)).setTypeface(CustomFont.getRegular(this));
        ((EditText) findViewById(R.id.editText_email)).setTypeface(CustomFont.getRegular(this));

        if (savedInstanceState == null) {
            Fragment fragment;
            if (StorageUtils.getAddress(this) != null && !StorageUtils.getAddress(this).isEmpty()) {
                fragment = new AddressFragment();
            } else {
                fragment = new NewAddressFragment();
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
