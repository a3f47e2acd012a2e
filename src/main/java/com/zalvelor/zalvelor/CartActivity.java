/*
 * Shows the cart held by the CartService singleton, choosing between a list layout and an
 * empty-cart layout by item count. In the list layout, checkout opens AddressActivity only when
 * the payment total reaches Constant.MIN_ORDER, otherwise a snackbar reports the minimum. Back is
 * redirected to MainActivity instead of simply closing.
 */
package com.zalvelor.zalvelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;

import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Utils.CartAdapter;
import com.zalvelor.zalvelor.Utils.Constant;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.CustomTypefaceSpan;

import org.solovyev.android.views.llm.DividerItemDecoration;

public class CartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the item check, but only the non-empty branch uses the adapter.
        CartAdapter cartAdapter = new CartAdapter(CartService.getInstance(this).getMeals(), CartActivity.this);
        // With zero items the empty layout is used; it is given only the toolbar, and no list or
        // checkout button is looked up.
        if (CartService.getInstance(this).getTotalItems()>0) {
            setContentView(R.layout.activity_cart);
            setUpToolbar();
            // syncCart must run after setContentView(activity_cart) because it looks up
            // btn_checkout in that layout.
            syncCart();
            LinearLayoutManager layoutManager
                    = new org.solovyev.android.views.llm.LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.meal_list);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, null));
            recyclerView.setAdapter(cartAdapter);

            Button btn = (Button) findViewById(R.id.btn_checkout);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchCheckout();
                }
            });
        }
        else
        {
            setContentView(R.layout.activity_emptycart);
            // setUpToolbar has to follow setContentView in both branches, since it finds
            // R.id.toolbar in the inflated layout.
            setUpToolbar();
        }
    }

    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only used after setSupportActionBar has installed the toolbar as
        // the action bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(5f);

        getSupportActionBar().setTitle(setFont("Cart"));
    }

    /**
     * super is not called, so Back never just finishes; with CLEAR_TOP, an existing MainActivity
     * in the task is brought forward and the activities above it, including this one, are closed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private SpannableString setFont(CharSequence s) {
        SpannableString s1 = new SpannableString(s);
        // The span covers the whole string, from index 0 to its length, so every character of the
        // title gets the regular custom font.
        s1.setSpan(new CustomTypefaceSpan("", CustomFont.getRegular(this)), 0, s1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return s1;
    }

    private void launchCheckout()
    {

        // The total comes from a static CartService call rather than the instance; the message
        // joins the currency string resource with MIN_ORDER.
        if (CartService.getPayment() < Constant.MIN_ORDER)
        {
            Snackbar.make(findViewById(R.id.btn_checkout), "Minimum order is "+getResources().getString(R.string.Rs)+ Constant.MIN_ORDER, Snackbar.LENGTH_SHORT).show();
        }
        else {
            Intent intent = new Intent(this, AddressActivity.class);
            startActivity(intent);
        }
    }

    private void syncCart()
    {
        CartService cartService =CartService.getInstance(this);
        Button checkoutBtn = (Button) findViewById(R.id.btn_checkout);
        // onCreate calls this only after confirming items exist, so on that path the button always
        // ends up visible.
        if(cartService.getTotalItems() > 0) {
            checkoutBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            checkoutBtn.setVisibility(View.INVISIBLE);
        }
    }
}
