/*
 * Carries an online payment from the gateway page to a placed order. onCreate reads the order from
 * a JSON intent extra and loads the payment link in the WebView. Every URL the WebView is about to
 * load or starts loading goes through checkPayment. checkPayment pulls out a payment_id query
 * parameter, confirms it with the server, and hands the order to PaytmActivity.placePaidOrder.
 * mPaymentId is the state shared across those callbacks, and it keeps one id from being confirmed
 * twice in a row.
 */
package com.zalvelor.zalvelor;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.zalvelor.zalvelor.Model.ConfirmPayment;
import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.CustomFont;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.functions.Action1;

/**
 * Shows the payment link in a WebView. When the gateway redirects with a payment_id, the payment
 * is confirmed with the server, then the order is posted with that payment id and placed.
 */
public class InstaMojoActivity extends AppCompatActivity {

    /**
     * Deserialized once in onCreate and passed as-is to placePaidOrder, which attaches the payment
     * data to this same object.
     */
    private Order mOrder;
    /**
     * Last payment_id sent for confirmation; null until the first URL that carries one.
     */
    private String mPaymentId;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insta_mojo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(CustomFont.getRegularFont("Payment", this));

        // The order arrives as JSON under this key; this is the object that is later posted as
        // paid.
        mOrder = new Gson().fromJson(getIntent().getStringExtra("com.zalvelor.onlinePaymentOrder"), Order.class);

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                checkPayment(url);
                // Returning false lets the WebView load the URL itself, so the gateway page keeps
                // navigating while the check runs beside it.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Loads not routed through shouldOverrideUrlLoading are still seen here;
                // checkPayment drops the overlap when both callbacks report the same URL.
                checkPayment(url);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("com.zalvelor.instamojolink"));
    }

    /**
     * Both WebViewClient callbacks may report the same redirect, so each payment_id is confirmed
     * once.
     */
    private void checkPayment(String url) {
        Uri uri = Uri.parse(url);
        // getQueryParameter cannot be used on opaque URIs such as mailto: or javascript: ones, so
        // those are skipped here.
        if (!uri.isHierarchical()) {
            return;
        }
        final String paymentId = uri.getQueryParameter("payment_id");
        // Example: a redirect to a page ending in ?payment_id=X reported by both callbacks passes
        // the first time, then matches mPaymentId and returns; a URL without the parameter returns
        // at once.
        if (paymentId == null || paymentId.equals(mPaymentId)) {
            return;
        }
        // Recorded before the network call, so a second callback arriving during the request is
        // already blocked; a failed confirmation is not retried for the same id.
        mPaymentId = paymentId;
        ConfirmPayment confirmPayment = new ConfirmPayment();
        confirmPayment.setPayment_id(paymentId);
        ZalvelorService.getInstance(this).postConfirmPayment(confirmPayment, new Callback<String>() {
            @Override
            public void success(String status, Response response) {
                // The order is posted only after the server has accepted the payment id; the error
                // action covers a failed post.
                PaytmActivity.placePaidOrder(InstaMojoActivity.this, mOrder, paymentId, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Snackbar.make(mWebView, CustomFont.getRegularFont("Something went wrong!", InstaMojoActivity.this),
                                Snackbar.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                Snackbar.make(mWebView, CustomFont.getRegularFont("Payment was not completed", InstaMojoActivity.this),
                        Snackbar.LENGTH_LONG).show();
            }
        });
    }
}
