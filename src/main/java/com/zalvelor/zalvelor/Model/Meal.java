/*
 * Gson model of a menu meal read from server JSON, with nested image and nutrition objects. Gson
 * fills the fields. Apart from setQuantity, which CartService uses to stamp cart counts before a
 * coupon request, the class exposes only getters.
 */
package com.zalvelor.zalvelor.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A meal from the menu. price is the price charged; actualPrice is the price before discount.
 * quantity is set by the app when the meal goes into an order.
 */
public class Meal {
    /**
     * Server id; CartService keys the cart on it, so two parsed copies of the same meal count as
     * one item.
     */
    @SerializedName("_id")
    String _id;
    @SerializedName("name")
    String name;
    @SerializedName("description")
    String description;
    /**
     * Matched by exact string equality in MainActivity.mealAdapter ("lunch", "snacks", "dinner");
     * CartService keeps the first added meal's type as the cart type.
     */
    @SerializedName("type")
    String type;
    /**
     * Whole-number price; CartService.getPayment multiplies it by the cart quantity, e.g. 120 x 2
     * = 240.
     */
    @SerializedName("price")
    int price;
    @SerializedName("actualPrice")
    int actualPrice;
    /**
     * Boxed, so null when the JSON omits it; unboxing a missing value would throw, unlike
     * comparing with Boolean.TRUE.
     */
    @SerializedName("discounted")
    Boolean discounted;
    @SerializedName("quantityLeft")
    int quantityLeft;
    /**
     * Stays at the int default 0 when the JSON has no "quantity" and it has not been set.
     */
    @SerializedName("quantity")
    int quantity;
    @SerializedName("veg")
    Boolean veg;
    @SerializedName("egg")
    Boolean egg;
    @SerializedName("categories")
    List<String> categories;
    @SerializedName("images")
    List<MealImage> mealImages;
    @SerializedName("nutrition")
    Nutrition nutrition;

    /**
     * One image entry; only its url is read.
     */
    public static class MealImage {
        @SerializedName("url")
        String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Values stay as the strings sent by the server; no units or numbers are parsed.
     */
    public static class Nutrition {
        @SerializedName("calories")
        String calories;
        @SerializedName("protein")
        String protein;
        @SerializedName("carbs")
        String carbs;
        @SerializedName("fat")
        String fat;

        public String getCalories() {
            return calories;
        }

        public String getProtein() {
            return protein;
        }

        public String getCarbs() {
            return carbs;
        }

        public String getFat() {
            return fat;
        }
    }

    public String get_id() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public int getPrice() {
        return price;
    }

    public int getActualPrice() {
        return actualPrice;
    }

    public Boolean getDiscounted() {
        return discounted;
    }

    public int getQuantityLeft() {
        return quantityLeft;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public Boolean getVeg() {
        return veg;
    }

    public Boolean getEgg() {
        return egg;
    }

    public List<String> getCategories() {
        return categories;
    }

    public List<MealImage> getMealImages() {
        return mealImages;
    }

    public Nutrition getNutrition() {
        return nutrition;
    }
}
