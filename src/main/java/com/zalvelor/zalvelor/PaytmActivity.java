/*
 * Drives a Paytm payment for the stored checkout order and turns a paid result into a placed
 * order. onCreate loads the order from StorageUtils and starts the gateway with a time-based order
 * id. The gateway answers through the PaytmPaymentCallback methods. onPaid marks the order as paid
 * online and calls placePaidOrder. placePaidOrder is a static helper that attaches the transaction
 * id, posts the order off the main thread and, on success, stores the order locally and opens
 * OrderPlaced. mStatus is the only feedback shown at each step.
 */
package com.zalvelor.zalvelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.paytm.pgsdk.PaytmGateway;
import com.paytm.pgsdk.PaytmPaymentCallback;
import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Model.PaymentData;
import com.zalvelor.zalvelor.Services.ZalvelorService;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.DBHelper;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Pays the checkout order saved by Checkout through Paytm and posts it once paid. An unpaid
 * answer stays on screen; Back returns to Checkout.
 */
public class PaytmActivity extends AppCompatActivity implements PaytmPaymentCallback {

    private Order mOrder;
    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(CustomFont.getRegularFont("Paytm", this));

        mStatus = (TextView) findViewById(R.id.paytm_status);
        mStatus.setTypeface(CustomFont.getRegular(this));
        mStatus.setText("Connecting to Paytm...");

        mOrder = StorageUtils.getCheckoutOrder(this);
        // A new id is made on every onCreate, so recreating the activity starts a fresh payment;
        // getPaymentDue is the amount passed to the gateway.
        PaytmGateway.getInstance().startPayment(this, "ORDER" + System.currentTimeMillis(), mOrder.getPaymentDue(), this);
    }

    @Override
    public void onUnpaid(String reason) {
        // The reason text is shown as given, and the order is not posted.
        mStatus.setText(reason);
    }

    @Override
    public void onPaid(String txnId) {
        mStatus.setText("Placing your order...");
        // Set before placePaidOrder posts the order, so the posted order is flagged as paid
        // online.
        mOrder.setOnlinePayment(true);
        placePaidOrder(this, mOrder, txnId, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mStatus.setText("Something went wrong!");
            }
        });
    }

    /**
     * Posts an order paid online with the gateway's transaction id, then stores it and opens
     * OrderPlaced with the number the server gives. InstaMojoActivity places its orders here too.
     */
    static void placePaidOrder(final Activity activity, final Order order, String txnId, Action1<Throwable> onError) {
        // Replaces any payment data already on the order with one holding only this transaction
        // id.
        PaymentData paymentData = new PaymentData();
        paymentData.setTxnId(txnId);
        order.setPaymentData(paymentData);
        // The post is subscribed on a new thread and observed on the main thread, so the success
        // action can start an activity and the error action can touch views.
        ZalvelorService.getInstance(activity).postOrder(order)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String orderNumber) {
                        // The server's order number and a "confirmed" status go onto the order
                        // before it is saved, so the local database copy matches the number that
                        // OrderPlaced receives.
                        order.setOrderNumber(orderNumber);
                        order.setStatus("confirmed");
                        new DBHelper(activity).insertOrder(order);
                        StorageUtils.saveOrder(activity, orderNumber);
                        Intent intent = new Intent(activity, OrderPlaced.class);
                        intent.putExtra("OrderNumber", orderNumber);
                        activity.startActivity(intent);
                    }
                }, onError);
    }
}
