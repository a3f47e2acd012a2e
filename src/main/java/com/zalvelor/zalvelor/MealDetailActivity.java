/*
 * Shows one meal's details and lets the user change its quantity in the shared cart. onCreate
 * decodes the meal, fills the price, name, description and nutrition texts, and wires the add and
 * remove buttons. It then hides the quantity controls when stock is zero or the meal's ordering
 * window has passed. onResume loads the backdrop image. The add button limits the cart to one meal
 * type, set by the first meal added, and both buttons refresh the per-meal count and the toolbar
 * badge after each change.
 */
package com.zalvelor.zalvelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Utils.Constant;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Detail screen for one meal, received as JSON in the "com.zalvelor.meal" extra. It shares the
 * cart with the list through CartService.getInstance.
 */
public class MealDetailActivity extends ActionBarActivity {
    private static String TAG = MealDetailActivity.class.getSimpleName();
    /**
     * Meal decoded in onCreate and read by the button listeners and onResume.
     */
    private Meal mMeal;



    /**
     * Back does not just finish this screen. It starts MainActivity with CLEAR_TOP, so if
     * MainActivity is already in the task it is brought forward and the activities above it, this
     * one included, are removed.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_detail);

        final TextView price = (TextView) findViewById(R.id.price_mealDetail);

        // The rest of onCreate expects a decoded meal with nutrition data.
        String mealFromIntent = getIntent().getStringExtra("com.zalvelor.meal");
        Meal meal = new Gson().fromJson(mealFromIntent, Meal.class);

        final LinearLayout quantityLayout = (LinearLayout) findViewById(R.id.quantity_detail_layout);

        mMeal = meal;
        price.setText(getResources().getString(R.string.Rs) + mMeal.getPrice());
        price.setTextSize(18);

        setUpToolbar();

        final CartService cart = CartService.getInstance(this);

        TextView mealQuant = (TextView) findViewById(R.id.menu_quantity);
        mealQuant.setText(Integer.toString(cart.getTotalItems()));
        // The badge is only made visible here when the cart already holds items.
        if(cart.getTotalItems() > 0)
            mealQuant.setVisibility(View.VISIBLE);

        TextView mealName = (TextView) findViewById(R.id.meal_name);
        mealName.setText(mMeal.getName());
        mealName.setTextSize(20);

        TextView mealDesc = (TextView) findViewById(R.id.meal_description);
        mealDesc.setText(mMeal.getDescription());

        TextView calories = (TextView) findViewById(R.id.calories);
        calories.setText(mMeal.getNutrition().getCalories());

        TextView proteins = (TextView) findViewById(R.id.proteins);
        proteins.setText(mMeal.getNutrition().getProtein());

        TextView carbs = (TextView) findViewById(R.id.carbs);
        carbs.setText(mMeal.getNutrition().getCarbs());

        TextView fats = (TextView) findViewById(R.id.fats);
        fats.setText(mMeal.getNutrition().getFat());

        TextView calorieTextView = (TextView) findViewById(R.id.calorieText);

        TextView carbsTextView = (TextView) findViewById(R.id.carbsText);

        TextView proteinTextView = (TextView) findViewById(R.id.proteinText);

        TextView fatTextView = (TextView) findViewById(R.id.fatText);

        TextView mealQuantity = (TextView) findViewById(R.id.quantity_mealDetail);
        mealQuantity.setTextSize(18);
        mealQuantity.setText(Integer.toString(cart.getMealQuantity(mMeal)));
        ImageButton btn_remove = (ImageButton) findViewById(R.id.btn_remove_mealDetail);
        ImageButton btn_add = (ImageButton) findViewById(R.id.btn_add_mealDetail);

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cart accepts any meal, and the meal's type becomes the cart's type.
                // Later adds need CartService.getType() to match. For example, a cart of lunch
                // meals refuses a snacks meal and shows "Please place a separate order for
                // snacks".
                if(cart.getTotalItems() == 0)
                {
                    cart.addMeal(mMeal);
                    cart.setType(mMeal.getType());
                    TextView mealQuant = (TextView) findViewById(R.id.menu_quantity);
                    mealQuant.setText(Integer.toString(cart.getTotalItems()));
                    TextView mealQuantity = (TextView) findViewById(R.id.quantity_mealDetail);
                    mealQuantity.setText(Integer.toString(cart.getMealQuantity(mMeal)));
                    mealQuant.setVisibility(View.VISIBLE);
                }
                else{
                    if(CartService.getType().equals(mMeal.getType())){
                        cart.addMeal(mMeal);
                        TextView mealQuant = (TextView) findViewById(R.id.menu_quantity);
                        mealQuant.setText(Integer.toString(cart.getTotalItems()));
                        TextView mealQuantity = (TextView) findViewById(R.id.quantity_mealDetail);
                        mealQuantity.setText(Integer.toString(cart.getMealQuantity(mMeal)));
                        mealQuant.setVisibility(View.VISIBLE);
                    }
                    else {
                        Snackbar.make(
                                findViewById(R.id.main_content),
                                CustomFont.getRegularFont("Please place a separate order for " + mMeal.getType(), MealDetailActivity.this),
                                Snackbar.LENGTH_SHORT
                        ).show();
                    }
                }
            }
        });

        btn_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal runs only while this meal is in the cart, so the count cannot go below
                // zero from this screen.
                if(cart.getMealQuantity(mMeal) > 0)
                {
                    cart.removeMeal(mMeal);
                    TextView mealQuant = (TextView) findViewById(R.id.menu_quantity);
                    TextView mealQuantity = (TextView) findViewById(R.id.quantity_mealDetail);
                    mealQuantity.setText(Integer.toString(cart.getMealQuantity(mMeal)));
                    if(cart.getTotalItems() > 0){
                        mealQuant.setText(Integer.toString(cart.getTotalItems()));
                        mealQuant.setVisibility(View.VISIBLE);
                    }
                    else{
                        // GONE hides the badge once the last item is removed.
                        mealQuant.setVisibility(View.GONE);
                    }
                }
            }
        });


        // Only stock of exactly zero hides the controls here.
        if(mMeal.getQuantityLeft() == 0){
            quantityLayout.setVisibility(View.GONE);
        }


        Calendar cal = Calendar.getInstance();
        Date currTime = cal.getTime();

        // HH:mm yields zero-padded 24-hour text, so string comparison follows the time of day. For
        // example, "14:05" sorts after "09:30".
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        // Lunch is closed after lunch close time. Snacks and lunch are closed after snack close
        // time. Any meal is closed after dinner close time. Every branch hides the same layout.
        if(dateFormat.format(currTime).compareTo(Constant.LUNCH_CLOSE_TIME) > 0 && mMeal.getType().equals("lunch"))
        {
            quantityLayout.setVisibility(View.GONE);
        }
        else if(dateFormat.format(currTime).compareTo(Constant.SNACK_CLOSE_TIME) > 0 && (mMeal.getType().equals("snacks") || mMeal.getType().equals("lunch")))
        {
            quantityLayout.setVisibility(View.GONE);
        }
        else if(dateFormat.format(currTime).compareTo(Constant.DINNER_CLOSE_TIME) > 0)
        {
            quantityLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Set up the {@link android.support.v7.widget.Toolbar}.
     */
    private void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setElevation(5);
        // The title is set empty while title display stays enabled, so the toolbar shows no text.
        getSupportActionBar().setTitle("");
    }

    @Override
    protected void onResume() {
        super.onResume();



        // The backdrop is reloaded on every resume from the third image entry, the same one the
        // list row uses, with no placeholder.
        ImageView imageView = (ImageView) findViewById(R.id.backdrop);
        //load the meal image using picasso
        Picasso.with(this).load(mMeal.getMealImages().get(2).getUrl())

                .into(imageView);


        TextView menuQuantityView = (TextView) findViewById(R.id.menu_quantity);
        CartService cartService = CartService.getInstance(this);
        if(cartService.getTotalItems() > 0){
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meal_detail, menu);
        return true;
    }



    /**
     * Any exception thrown while dispatching a touch is caught and dropped, and the event is then
     * reported as not consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The cart item opens CartActivity. Every item, this one included, is still passed to the
        // superclass afterwards.
        if(item.getItemId() == R.id.cart){
            Intent intent = new Intent(this, CartActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

}
