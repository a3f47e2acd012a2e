/*
 * Read-only checkout summary that shows one row per meal from a copied list. Each row shows "name
 * x quantity" and, after the R.string.Rs prefix, the line total from the meal's own quantity
 * field.
 */
package com.zalvelor.zalvelor.Utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CheckoutMealAdapter extends RecyclerView.Adapter<CheckoutMealAdapter.CustomViewHolder> {
    Set<Meal> mMealSet;
    List<Meal> mMealList = new ArrayList<>();

    public CheckoutMealAdapter(List<Meal> mealList, Activity act) {
        for(Meal meal:mealList){
            mMealList.add(meal);
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checkout_row, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        final Meal meal = mMealList.get(position);
        // For a meal "Thali" with quantity 2, the row reads "Thali x 2".
        holder.nameView.setText(meal.getName() +" x "+ Integer.toString(meal.getQuantity()));
        // Line total is price times the meal's own quantity, for example 150 × 2 = 300, shown as
        // the Rs string followed by "300".
        Integer i = meal.getPrice()*meal.getQuantity();
        holder.priceView.setText(holder.priceView.getResources().getString(R.string.Rs) + i.toString());
    }

    @Override
    public int getItemCount() {
        return mMealList.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameView;
        protected TextView priceView;

        public CustomViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.meal_name);
            this.priceView = (TextView) view.findViewById(R.id.price);
        }

    }
}
