/*
 * Shows the confirmation screen after an order is placed. onCreate sets up the toolbar, loads the
 * stored checkout order and shows three delivery-stage images with Picasso, passing the later two
 * through GreyScalingImage. Only when the launching intent carries an "OrderNumber" extra does it
 * show that number and the confirmation text, empty the cart and wire the home button. Both the
 * home button and the back key start MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.zalvelor.zalvelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.zalvelor.zalvelor.Utils.DBHelper;
import com.zalvelor.zalvelor.Utils.GreyScalingImage;
import com.zalvelor.zalvelor.Utils.StorageUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class OrderPlaced extends AppCompatActivity {

    DBHelper dbHelper;
    Order order;
    String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_placed);

        setUpToolbar();
        dbHelper = new DBHelper(this);

        order = StorageUtils.getCheckoutOrder(this);

        final TextView orderNum = (TextView) findViewById(R.id.textView_ordernum);

        Transformation transformation=new GreyScalingImage(Picasso.with(this));

        final ImageView orderCookingImage=(ImageView)findViewById(R.id.order_cooking_image);
        final ImageView orderDispatchedImage=(ImageView)findViewById(R.id.order_dispatched_image);
        final ImageView orderDeliveredImage=(ImageView)findViewById(R.id.order_deliverd_image);

        // Only the cooking stage is shown in colour; later stages are greyed out
        Picasso.with(this).load(R.drawable.cooking).into(orderCookingImage);
        Picasso.with(this).load(R.drawable.order_onway).transform(transformation).into(orderDispatchedImage);
        Picasso.with(this).load(R.drawable.order_delivered).transform(transformation).into(orderDeliveredImage);

        // Without this extra, the number and slogan keep their layout text, the cart is not
        // cleared and the home button has no listener.
        if (getIntent().getStringExtra("OrderNumber") != null) {
            orderNo = getIntent().getStringExtra("OrderNumber");

            TextView tv = (TextView) findViewById(R.id.textView_slogan);
            orderNum.setText(orderNo);
            orderNum.setTextSize(25);
            orderNum.setTypeface(CustomFont.getBold(this));

           tv.setText("Your order is confirmed. You will receive a notification when your food gets dispatched.");
           tv.setTextSize(16);
           tv.setTypeface(CustomFont.getBold(this));

            // The cart is emptied only here, once an order number has arrived with the intent.
            CartService.clearCart();
            Button btn = (Button) findViewById(R.id.btn_home);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OrderPlaced.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            });
        }
    }

    /**
     * The title is passed as a font-styled SpannableString so the action bar shows it in the app's
     * regular font.
     */
    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(5);
        getSupportActionBar().setTitle(CustomFont.getRegularFont("Order Placed", this));
    }

    /**
     * Back does not return to checkout. With CLEAR_TOP, if MainActivity is already in the task,
     * every activity above it, this one included, is finished.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(OrderPlaced.this,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
