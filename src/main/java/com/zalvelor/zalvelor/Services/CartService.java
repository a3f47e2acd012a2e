package com.zalvelor.zalvelor.Services;

import android.content.Context;

import com.zalvelor.zalvelor.Model.Meal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one cart, kept in memory. Meals are matched by their _id, since each screen holds its
 * own copies parsed from JSON. The type is that of the first meal added to an empty cart.
 */
public class CartService {
    private static CartService sInstance;

    private final Map<String, Meal> mMeals = new LinkedHashMap<>();
    private final Map<String, Integer> mQuantities = new LinkedHashMap<>();
    private String mType;

    private CartService() {
    }

    /**
     * The context is not used; a null context gives the same cart.
     */
    public static synchronized CartService getInstance(Context context) {
        if (sInstance == null)
            sInstance = new CartService();
        return sInstance;
    }

    public void addMeal(Meal meal) {
        if (mQuantities.isEmpty())
            mType = meal.getType();
        mMeals.put(meal.get_id(), meal);
        mQuantities.put(meal.get_id(), getMealQuantity(meal) + 1);
    }

    public void removeMeal(Meal meal) {
        int quantity = getMealQuantity(meal);
        if (quantity <= 1) {
            mMeals.remove(meal.get_id());
            mQuantities.remove(meal.get_id());
        } else {
            mQuantities.put(meal.get_id(), quantity - 1);
        }
    }

    public int getMealQuantity(Meal meal) {
        Integer quantity = mQuantities.get(meal.get_id());
        return quantity == null ? 0 : quantity;
    }

    public List<Meal> getMeals() {
        return new ArrayList<>(mMeals.values());
    }

    public int getTotalItems() {
        int total = 0;
        for (int quantity : mQuantities.values())
            total += quantity;
        return total;
    }

    /**
     * Sum of price x quantity over the cart.
     */
    public static int getPayment() {
        CartService cart = getInstance(null);
        int payment = 0;
        for (Meal meal : cart.mMeals.values())
            payment += meal.getPrice() * cart.getMealQuantity(meal);
        return payment;
    }

    /**
     * The cart's meals, each with its quantity set, for the coupon request.
     */
    public static ArrayList<Object> getCartArray() {
        CartService cart = getInstance(null);
        ArrayList<Object> items = new ArrayList<>();
        for (Meal meal : cart.mMeals.values()) {
            meal.setQuantity(cart.getMealQuantity(meal));
            items.add(meal);
        }
        return items;
    }

    public static void clearCart() {
        CartService cart = getInstance(null);
        cart.mMeals.clear();
        cart.mQuantities.clear();
        cart.mType = null;
    }

    public static String getType() {
        return getInstance(null).mType;
    }

    public void setType(String type) {
        mType = type;
    }
}
