/*
 * Shows the share screen under a toolbar titled in the app's regular font, and fills the container
 * with SignInFragment when no login token is stored, or with ShareFragment otherwise.
 */
package com.zalvelor.zalvelor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.StorageUtils;

/**
 * Referral sharing. Signed-out users sign in first; SignInFragment and RegisterUserFragment check
 * this class's simple name to come back to ShareFragment.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(CustomFont.getRegularFont("Share", this));

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // already in the container, and replacing it again would drop that fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, StorageUtils.getLoginToken(this) == null ? new SignInFragment() : new ShareFragment())
                    .commit();
        }
    }
}
