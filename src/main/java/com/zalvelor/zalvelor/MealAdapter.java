/*
 * Shows a list of Meal objects as rows of list_row and lets each row change the shared cart.
 * onCreateViewHolder inflates a row, and CustomViewHolder sends its image and its add and remove
 * buttons to one click handler. onBindViewHolder then fills the row for the meal at that position:
 * name, quantity, description, delivery notice, stock state, veg or egg sign and price. An image
 * tap sends the meal as JSON to MealDetailActivity. An add or remove tap logs analytics events,
 * changes the cart, and refreshes the row count, the activity's badge and its checkout button.
 */
package com.zalvelor.zalvelor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Utils.AnalyticsApplication;
import com.zalvelor.zalvelor.Utils.Constant;
import com.zalvelor.zalvelor.Utils.CustomFont;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MealAdapter extends RecyclerView.Adapter<MealAdapter.CustomViewHolder> {

    /**
     * Callbacks the holder routes clicks to: onImage for the meal picture and onMeal for the add
     * and remove buttons, each given the row's layout position.
     */
    public interface IMyViewHolderClicks {
        public void onImage(ImageView caller, int pos);
        public void onMeal(ImageButton caller, int pos);
    }

    /**
     * Holds one row's views and listens to its own clicks. As an inner class it reads the
     * adapter's mMealList, mActivity and mCart directly.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener, IMyViewHolderClicks {
        protected TextView calDisplay;
        protected ImageView imageView;
        protected TextView nameView;
        protected TextView quantityView;
        protected ImageButton addMealView;
        protected ImageButton removeMealView;
        protected TextView descriptionView;
        protected TextView priceView;
        protected TextView discountPriceView;
        protected ImageView mealSignView;
        protected TextView mealSignText;
        protected LinearLayout quantityLayout;
        protected TextView soldOut;
        protected  TextView availableFrom;

        public CustomViewHolder(View meal) {
            super(meal);
            this.imageView = (ImageView) meal.findViewById(R.id.meal_image);
            this.nameView = (TextView) meal.findViewById(R.id.meal_name);
            this.quantityView = (TextView) meal.findViewById(R.id.quantity);
            this.addMealView = (ImageButton) meal.findViewById(R.id.btn_add);
            this.removeMealView = (ImageButton) meal.findViewById(R.id.btn_remove);
            this.descriptionView= (TextView) meal.findViewById(R.id.meal_description);
            this.priceView = (TextView) meal.findViewById(R.id.price);
            this.discountPriceView = (TextView) meal.findViewById(R.id.discountPrice);
            this.mealSignView = (ImageView) meal.findViewById(R.id.meal_sign);
            this.mealSignText = (TextView) meal.findViewById(R.id.meal_sign_text);
            this.quantityLayout = (LinearLayout) meal.findViewById(R.id.quantity_btn_layout);
            this.soldOut = (TextView) meal.findViewById(R.id.soldOut);
            this.availableFrom = (TextView) meal.findViewById(R.id.availableFrom);
            // Only the image and the two buttons get listeners, so no other view in the row reacts
            // to clicks through this holder.
            imageView.setOnClickListener(CustomViewHolder.this);
            addMealView.setOnClickListener(CustomViewHolder.this);
            removeMealView.setOnClickListener(CustomViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // ImageButton extends ImageView, so the button test must come first. If the two were
            // reversed, add and remove taps would open the detail screen. getLayoutPosition gives
            // the row's position in the current layout, which indexes mMealList.
            if(v instanceof ImageButton)
                onMeal((ImageButton)v, getLayoutPosition());
            else if(v instanceof ImageView)
                onImage((ImageView)v, getLayoutPosition());
        }
        @Override
        public void onImage(ImageView callerImage, int position) {

            // The meal is passed as JSON under "com.zalvelor.meal". MealDetailActivity reads the
            // same key, so the two must stay equal.
            Meal meal = mMealList.get(position);

            Intent intent = new Intent(callerImage.getContext(), MealDetailActivity.class);
            intent.putExtra("com.zalvelor.meal", new Gson().toJson(meal));

            callerImage
                    .getContext()
                    .startActivity(intent);

        }

        /**
         * Handles both cart buttons. v is compared by identity with this row's add and remove
         * buttons to pick the action, and the count, badge and checkout button are refreshed
         * afterwards either way.
         */
        @Override
        public void onMeal(ImageButton v, int position) {
            Meal meal = mMealList.get(position);
            // The tracker is fetched from the application on each tap and kept in mTracker.
            AnalyticsApplication application = (AnalyticsApplication) mActivity.getApplication();
            mTracker = application.getDefaultTracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Action")
                    .setAction("Add To Cart")
                    .build());

            AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
            // The meal's price is sent as the value of the add-to-cart event.
            logger.logEvent("fb_mobile_add_to_cart", meal.getPrice());

            // Changes go through the cart returned for the button's context.
            CartService cart = CartService.getInstance(v.getContext());
            if(v == addMealView) {
                if(cart == null )
                    return;
                // Stock cap: with quantityLeft 3 and 3 or more already in the cart, the tap only
                // shows the snackbar.
                if(meal.getQuantityLeft() <= cart.getMealQuantity(meal)) {
                    Snackbar.make(mActivity.findViewById(R.id.contentLayout), CustomFont.getRegularFont("No more of those left", mActivity), Snackbar.LENGTH_SHORT).show();
                   return;
                }
                cart.addMeal(meal);
                }
            else if(v == removeMealView)
                cart.removeMeal(meal);

            // Counts are read back from mCart, the instance taken in the constructor, after the
            // change went through cart.
            quantityView.setText(Integer.toString(mCart.getMealQuantity(meal)));

            TextView txtView = (TextView) mActivity.findViewById(R.id.menu_quantity);
            Button checkoutBtn = (Button) mActivity.findViewById(R.id.btn_checkout);
            txtView.setText(Integer.toString(mCart.getTotalItems()));

            // INVISIBLE rather than GONE keeps the badge's and the button's layout space when the
            // cart is empty.
            if(mCart.getTotalItems() > 0){
                checkoutBtn.setVisibility(View.VISIBLE);
                txtView.setVisibility(View.VISIBLE);
            }
            else{
                checkoutBtn.setVisibility(View.INVISIBLE);
                txtView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Analytics tracker, filled in by onMeal on each cart tap.
     */
    private Tracker mTracker;

    /**
     * Meals indexed by adapter position. A null list is reported by getItemCount as zero rows.
     */
    private List<Meal> mMealList;
    private Context mContext;
    /**
     * Cart used for the counts shown at bind time and after each cart tap.
     */
    private CartService mCart;
    /**
     * Activity hosting the list. Its contentLayout, menu_quantity and btn_checkout views are
     * looked up on each cart tap, and it supplies the fonts and the application.
     */
    private Activity mActivity;


    public MealAdapter(Context context, List<Meal> mealList, Activity activity) {
        this.mContext = context;
        this.mMealList = mealList;
        this.mCart = CartService.getInstance(context);
        this.mActivity = activity;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_row, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {

        // Every view that depends on the meal is set on each bind, including resets, because a
        // holder is reused for other positions. The image URL is taken from the third entry of
        // getMealImages, so each meal needs at least three images.
        Meal meal = mMealList.get(i);

        /* set the image */
        //load the meal image using picasso
        Picasso.with(mContext).load(meal.getMealImages().get(2).getUrl())
                .placeholder(R.drawable.placeholder_cooking)
                .into(customViewHolder.imageView);

        // set the name of the meal
        customViewHolder.nameView.setText(meal.getName());
        customViewHolder.nameView.setTextSize(20);
        customViewHolder.nameView.setTypeface(CustomFont.getBold(mActivity));

        /* set the quantity of the meal */
        customViewHolder.quantityView.setText(Integer.toString(mCart.getMealQuantity(meal)));
        customViewHolder.quantityView.setTextSize(18);

        /* set the description of the meal */
        customViewHolder.descriptionView.setText(meal.getDescription());



        customViewHolder.availableFrom.setTextSize(14);
        //if meal is not a snack then show the available from timings
        Calendar cal = Calendar.getInstance();
        Date currTime = cal.getTime();

        // HH:mm yields zero-padded 24-hour text, so plain string comparison with the Constant
        // times follows the time of day. For example, "09:05" sorts before "13:40".
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        // Snacks never show the notice. Other meals read "DELIVERING FROM 12PM" before lunch start
        // and "DELIVERING FROM 7PM" between lunch close and dinner start; at any other time the
        // notice is hidden.
        if(meal.getType().equals("snacks")) {
            customViewHolder.availableFrom.setVisibility(View.GONE);
        }
        else if(dateFormat.format(currTime).compareTo(Constant.LUNCH_START_TIME)<0){
            customViewHolder.availableFrom.setVisibility(View.VISIBLE);
            Spannable spanText = CustomFont.getRegularFont("DELIVERING FROM 12PM", mActivity);
            customViewHolder.availableFrom.setText(spanText);
        }
        else if(dateFormat.format(currTime).compareTo(Constant.LUNCH_CLOSE_TIME) > 0 && dateFormat.format(currTime).compareTo(Constant.DINNER_START_TIME) < 0)
        {
            customViewHolder.availableFrom.setVisibility(View.VISIBLE);
            Spannable spanText = CustomFont.getRegularFont("DELIVERING FROM 7PM", mActivity);
            customViewHolder.availableFrom.setText(spanText);
        }
        else
            customViewHolder.availableFrom.setVisibility(View.GONE);

        //Check for the quantity of the meal left
        if(meal.getQuantityLeft() > 0) {
            // A meal with stock above zero shows the add and remove buttons. At zero or below, the
            // buttons turn INVISIBLE and the sold-out label appears.
            customViewHolder.quantityLayout.setVisibility(View.VISIBLE);
            customViewHolder.soldOut.setVisibility(View.GONE);

        }
        else {
            //hide the quantity buttons
            customViewHolder.quantityLayout.setVisibility(View.INVISIBLE);
            // tell user about no availability
            customViewHolder.soldOut.setVisibility(View.VISIBLE);
            // Sold out also hides the delivery notice set above, so this check has to stay after
            // the time check.
            customViewHolder.availableFrom.setVisibility(View.GONE);
        }

        /*check for the veg availability*/
        // A reused row first loses the sign of the meal bound to it before.
        customViewHolder.mealSignText.setText("");
        customViewHolder.mealSignView.setImageDrawable(null);

        /** when nutrition field is available **/
        if(meal.getNutrition() != null) {

            /** when egg is available **/

            if(meal.getEgg() != null) {
            /*set the meal sign according to egg or veg***/
                if (meal.getEgg()) {
                    // Egg takes priority: an egg meal shows only the egg sign, whatever getVeg
                    // returns. A meal with egg false falls back to the veg flag.
                    Spannable spanText = CustomFont.getItalicsRegular(" contains egg ", mActivity);
                    customViewHolder.mealSignText.setText(spanText);
                    customViewHolder.mealSignView.setImageResource(R.drawable.egg);
                } else {
                    if (meal.getVeg() != null) {
                        // Veg true shows the leaf, and false shows the poultry image. A null veg
                        // flag leaves the sign cleared.
                        int vegSignSource = (meal.getVeg() ? R.drawable.vegleaf : R.drawable.poultry);
                        customViewHolder.mealSignView.setImageResource(vegSignSource);
                        Spannable spanText;
                        if (meal.getVeg())
                            spanText = CustomFont.getItalicsRegular(" vegetarian ", mActivity);
                        else
                            spanText = CustomFont.getItalicsRegular(" non-vegetarian ", mActivity);

                        customViewHolder.mealSignText.setText(spanText);
                    }
                }
            }
            /** when egg is not available **/
            else{
                // Egg unknown: the sign depends only on the veg flag, as in the egg-false case.
                if(meal.getVeg() != null){
                    int vegSignSource = (meal.getVeg()?R.drawable.vegleaf:R.drawable.poultry);
                    customViewHolder.mealSignView.setImageResource(vegSignSource);
                    Spannable spanText = (meal.getVeg()?CustomFont.getItalicsRegular(" vegetarian ", mActivity):CustomFont.getItalicsRegular(" non-vegetarian ", mActivity));
                    customViewHolder.mealSignText.setText(spanText);
                }
            }
        }

        // When discounted, the actual price is struck through and getPrice is shown as the
        // discounted price. A null flag is treated as not discounted. A reused row first loses
        // the strike and discounted price of the meal bound to it before.
        customViewHolder.priceView.setPaintFlags(customViewHolder.priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        customViewHolder.discountPriceView.setText("");
        if(meal.getDiscounted() != null) {
            if (meal.getDiscounted()) {
                // Example: with actual price 150 and price 120, priceView shows the Rs string with
                // 150 struck through, and discountPriceView shows the Rs string with 120.
                customViewHolder.priceView.setText(mContext.getResources().getString(R.string.Rs) + meal.getActualPrice());
                customViewHolder.priceView.setTextSize(18);
                customViewHolder.priceView.setPaintFlags(customViewHolder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                customViewHolder.discountPriceView.setText(mContext.getResources().getString(R.string.Rs) + meal.getPrice());
                customViewHolder.discountPriceView.setTextSize(18);
            } else {
                customViewHolder.priceView.setText(mContext.getResources().getString(R.string.Rs) + meal.getPrice());
                customViewHolder.priceView.setTextSize(18);
            }
        } else {
            customViewHolder.priceView.setText(mContext.getResources().getString(R.string.Rs) + meal.getPrice());
            customViewHolder.priceView.setTextSize(18);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never asked for a position.
        return (null != mMealList ? mMealList.size() : 0);
    }

    /**
     * Returns the adapter's own list reference, so changes made through it change what later binds
     * show.
     */
    public List<Meal> getmMealList() {
        return mMealList;
    }
}
