/*
 * Lists cart meals with name, quantity, image and line price, and lets plus and minus buttons
 * change quantities through CartService. Each change updates the row in place or removes it when
 * its quantity reaches zero. It then rewrites the cart total in the activity's cart_value view.
 * The checkout button stays visible while the cart has items; when the cart empties, the button is
 * hidden and MainActivity is started with CLEAR_TOP.
 */
package com.zalvelor.zalvelor.Utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvelor.zalvelor.MainActivity;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.R;
import com.zalvelor.zalvelor.Services.CartService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CustomViewHolder> {
    List<Meal> mMealList = new ArrayList<>();
    CartService mCart;
    Activity activity;


    public CartAdapter(List<Meal> mealList,Activity act) {
        for(Meal meal : mealList){
            mMealList.add(meal);
        }
        activity = act;
        mCart = CartService.getInstance(activity);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_row, parent, false);
        CartAdapter.CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CartAdapter.CustomViewHolder holder, int position) {
        Meal meal = mMealList.get(position);
        holder.nameView.setText(meal.getName());
        holder.quantityView.setText(Integer.toString(mCart.getMealQuantity(meal)));
        // The total comes from static CartService.getPayment and goes to a view in the activity
        // rather than in the row, so every bind writes the same value.
        holder.txtView.setText("₹"+Integer.toString(CartService.getPayment()));
        // Takes the image at index 2 of the meal's images, so each meal needs at least three
        // images or this throws IndexOutOfBoundsException.
        Picasso.with(activity).load(meal.getMealImages().get(2).getUrl()).placeholder(R.drawable.placeholder_cooking).into(holder.im);
        // Line price is unit price times cart quantity; for example 120 × 3 shows "₹360".
        holder.price.setText("₹"+meal.getPrice() * mCart.getMealQuantity(meal));
    }

    @Override
    public int getItemCount() {
        return mMealList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, IMyViewHolderClicks {
        protected TextView nameView;
        protected TextView quantityView;
        protected ImageView im;
        protected ImageButton addMealView;
        protected ImageButton removeMealView;
        protected TextView price;
        TextView txtView ;

        public CustomViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.meal_name);
            this.quantityView = (TextView) view.findViewById(R.id.quantity);
            this.addMealView = (ImageButton) view.findViewById(R.id.btn_add);
            this.removeMealView = (ImageButton) view.findViewById(R.id.btn_remove);
            this.im = (ImageView) view.findViewById(R.id.meal_im_row);
            this.price = (TextView)view.findViewById(R.id.meal_price);
            // Looked up in the activity, not the row, so every holder shares one total view.
            this.txtView = (TextView)activity.findViewById(R.id.cart_value);

            addMealView.setOnClickListener(this);
            removeMealView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position counts rows removed since the last layout; a removed row has none.
            if(v instanceof ImageButton && getAdapterPosition() != RecyclerView.NO_POSITION)
                onMeal((ImageButton) v, getAdapterPosition());
        }

        @Override
        public void onMeal(ImageButton v, int position) {
            // The position comes from getAdapterPosition in onClick and indexes mMealList
            // directly.
            final Meal meal = mMealList.get(position);
            CartService cart = CartService.getInstance(v.getContext());
            if (v == addMealView) {
                if(cart == null){
                    Log.i("MEAL ADAPTER","YOU DON FUCKED");
                }
                cart.addMeal(meal);
            } else if (v == removeMealView) {
                cart.removeMeal(meal);
            }

            // After the change, a zero quantity removes the row. Otherwise only this row's price
            // and quantity text are refreshed, without rebinding.
            if (cart.getMealQuantity(meal) == 0) {
                remove(position);
            }else {
                price.setText("₹" + meal.getPrice() * mCart.getMealQuantity(meal));
                quantityView.setText(Integer.toString(mCart.getMealQuantity(meal)));
            }


            Button checkoutBtn = (Button)activity.findViewById(R.id.btn_checkout);
            txtView.setText("₹"+Integer.toString(CartService.getPayment()));
            // When getTotalItems reaches zero, CLEAR_TOP returns to an existing MainActivity in
            // the task and finishes the activities above it.
            if (mCart.getTotalItems() > 0) {
                checkoutBtn.setVisibility(View.VISIBLE);
            } else {
                checkoutBtn.setVisibility(View.INVISIBLE);
                activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }

        }

        /**
         * notifyItemRangeChanged rebinds the rows after the removed one so their adapter positions
         * stay correct for later clicks.
         */
        public void remove(int position) {
            mMealList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position,mMealList.size());
        }


    }

    public interface IMyViewHolderClicks {
        public void onMeal(ImageButton v, int position);
    }

}
