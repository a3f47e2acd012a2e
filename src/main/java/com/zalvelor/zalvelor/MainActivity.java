/*
 * Runs the home screen. onCreate sets up the toolbar and checkout button, starts push-token
 * registration while the server is not known to hold the token, fetches the current offer and
 * shows the first screen. Menu items either swap the fragment in R.id.container through
 * showFragment or start another activity. showFragment resets the checkout and track-order buttons
 * and then calls syncCart, which fills the cart badge from the shared CartService. onResume runs
 * syncCart again, so counts changed on other screens appear on return. Meal screens get adapters
 * that mealAdapter builds from the stored meals, filtered by type.
 */
package com.zalvelor.zalvelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Model.Offer;
import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Services.RegisterationIntentService;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.Constant;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Home screen. Hosts the meal list and the other screens in R.id.container; the options menu
 * switches between them.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MealAdapter and Checkout log app events, so the SDK must be ready before any screen.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(CustomFont.getRegularFont(Constant.appName, this));

        Button checkoutBtn = (Button) findViewById(R.id.btn_checkout);
        checkoutBtn.setTypeface(CustomFont.getRegular(this));
        checkoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, CartActivity.class));
            }
        });

        // RegisterationIntentService writes this flag; while it is false or absent, registration
        // is started again on every creation of this activity.
        if (!getSharedPreferences("zalvelor", MODE_PRIVATE).getBoolean(Constant.SENT_TOKEN_TO_SERVER, false)) {
            startService(new Intent(this, RegisterationIntentService.class));
        }

        // The answer is only stored; showOffer reads it when categories are opened, so an
        // unfinished fetch means no fresh alert that time. Failures are ignored and any earlier
        // stored offer stays.
        ZalvelorService.getInstance().getOffer(new Callback<Offer>() {
            @Override
            public void success(Offer offer, Response response) {
                StorageUtils.saveOffer(MainActivity.this, offer);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        // On recreation the fragment manager restores the shown fragment, so a fresh one is added
        // only on first creation.
        if (savedInstanceState == null) {
            showFragment(new MainFragment3());
        }
    }

    /** The kept offer, while active, is shown on the categories screen once per run of the app. */
    private void showOffer(MainActivityFragment fragment) {
        Offer offer = StorageUtils.getOffer(this);
        // Boolean.equals tolerates null: an offer whose active is null is not shown, while a null
        // showOffer flag counts as not yet shown.
        if (offer != null && Boolean.TRUE.equals(offer.getActive()) && !Boolean.FALSE.equals(StorageUtils.showOffer)) {
            // Runs the replace that showFragment committed, so the fragment is attached before it
            // is asked to build the alert.
            getSupportFragmentManager().executePendingTransactions();
            fragment.makeOfferAlert(offer.getOfferText());
            // Cleared so later visits to categories in this run skip the alert.
            StorageUtils.showOffer = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        syncCart();
    }

    /**
     * Same rule as MainActivityFragment.syncCart. A button set GONE by the orders, notifications
     * or addresses screen stays hidden.
     */
    private void syncCart() {
        CartService cartService = CartService.getInstance(this);
        TextView txtView = (TextView) findViewById(R.id.menu_quantity);
        Button checkoutBtn = (Button) findViewById(R.id.btn_checkout);
        txtView.setText(Integer.toString(cartService.getTotalItems()));
        // INVISIBLE rather than GONE keeps the layout space and lets the GONE check below tell a
        // screen-hidden button from an empty cart. Example: 3 items gives badge "3" with the
        // button visible; 0 items hides both.
        int visibility = cartService.getTotalItems() > 0 ? View.VISIBLE : View.INVISIBLE;
        txtView.setVisibility(visibility);
        if (checkoutBtn.getVisibility() != View.GONE) {
            checkoutBtn.setVisibility(visibility);
        }
    }

    /**
     * Clears the back stack (e.g. a NewAddressFragment pushed from the address list), then shows
     * the fragment. Screens that hide the checkout or track button do so in their onStart.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with INCLUSIVE pops every back stack entry, so the new fragment replaces the
        // base content rather than landing above a pushed one.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        findViewById(R.id.fab_trackOrder).setVisibility(View.GONE);
        // Both buttons start hidden for the new screen; syncCart below shows checkout again when
        // the cart has items.
        findViewById(R.id.btn_checkout).setVisibility(View.INVISIBLE);
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
        syncCart();
    }

    /**
     * Builds an adapter over the stored meals whose type equals the given string exactly, with the
     * argument as receiver so a meal with a null type is skipped. Example: "snacks" keeps only
     * snacks; no match gives an adapter over an empty list.
     */
    MealAdapter mealAdapter(String type) {
        ArrayList<Meal> meals = new ArrayList<>();
        for (Meal meal : StorageUtils.getMeals(this)) {
            if (type.equals(meal.getType())) {
                meals.add(meal);
            }
        }
        return new MealAdapter(getApplicationContext(), meals, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_home:
                showFragment(new MainFragment3());
                return true;
            case R.id.action_categories:
                // Three adapters, one per meal type, each filtered separately from the stored
                // meals.
                MainActivityFragment categories = new MainActivityFragment(mealAdapter("lunch"), mealAdapter("snacks"), mealAdapter("dinner"));
                showFragment(categories);
                // Called after showFragment, so the fragment is already committed when showOffer
                // runs the pending transaction.
                showOffer(categories);
                return true;
            case R.id.action_snacks:
                showFragment(new SnacksFragment(mealAdapter("snacks")));
                return true;
            case R.id.action_dinner:
                showFragment(new DinnerFragment(mealAdapter("dinner")));
                return true;
            case R.id.action_orders:
                showFragment(new OrderFragment());
                return true;
            case R.id.action_notifications:
                showFragment(new NotificationFragment());
                return true;
            case R.id.action_addresses:
                showFragment(new Fragment_savedAddressList());
                return true;
            case R.id.action_account:
                // A stored login token picks the signed-in account screen; without one the sign-in
                // screen is shown.
                showFragment(StorageUtils.getLoginToken(this) != null ? new SignedInFragment() : new SignInFragment());
                return true;
            case R.id.action_share:
                startActivity(new Intent(this, ShareActivity.class));
                return true;
            case R.id.action_locality:
                startActivity(new Intent(this, LocationSelection.class));
                return true;
        }
        // Items not handled above fall to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
