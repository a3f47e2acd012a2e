/*
 * Tests for the meal detail screen. It is reached by tapping a meal's picture in the home list, or
 * started directly with a meal as JSON. The tests check what the screen shows, and how its add and
 * remove buttons change both the on-screen quantity and the cart kept by CartService. They also
 * check that a cart holding one meal type refuses meals of another type, and that the quantity
 * controls hide outside a meal's hours or when it is sold out.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Services.CartService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class MealDetailTest extends AppTest {
    private static String text(MealDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Starts the detail screen without going through the list, passing the meal as Gson JSON under
     * the extra key the activity reads.
     */
    private static MealDetailActivity detail(Meal meal) {
        return start(MealDetailActivity.class, new Intent().putExtra("com.zalvelor.meal", new Gson().toJson(meal)));
    }

    @Test
    public void mealImageOpensDetailWithNutritionPriceCartControlsAndCartItem() {
        // The clock is set inside the lunch hours, so the first meal's quantity controls are
        // shown.
        clockAt(13, 10);
        ActivityController<MainActivity> c = mainWithMeals();
        MainActivity main = c.setup().get();
        idle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_allmeals);
        // Tapping the picture of the first bound row is what launches the detail screen; the
        // started intent is then replayed into a real activity.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.meal_image).performClick();
        Intent next = nextStarted(main);
        assertEquals(MealDetailActivity.class.getName(), next.getComponent().getClassName());

        MealDetailActivity a = start(MealDetailActivity.class, next);
        assertEquals("Paneer Butter Masala Bowl", text(a, R.id.meal_name));
        assertEquals("₹180", text(a, R.id.price_mealDetail));
        // The four nutrition fields are joined into one string so that a single assertion reports
        // all of them.
        assertEquals("520 kcal18 g62 g22 g", text(a, R.id.calories) + text(a, R.id.proteins) + text(a, R.id.carbs) + text(a, R.id.fats));
        assertEquals(View.VISIBLE, a.findViewById(R.id.quantity_detail_layout).getVisibility());

        a.findViewById(R.id.btn_add_mealDetail).performClick();
        a.findViewById(R.id.btn_add_mealDetail).performClick();
        assertEquals("2", text(a, R.id.quantity_mealDetail));
        assertEquals("2", text(a, R.id.menu_quantity));
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_quantity).getVisibility());
        // Three removals after two adds check that the quantity stops at 0 instead of going
        // negative. At 0 the cart badge is hidden and the shared cart is empty.
        a.findViewById(R.id.btn_remove_mealDetail).performClick();
        a.findViewById(R.id.btn_remove_mealDetail).performClick();
        a.findViewById(R.id.btn_remove_mealDetail).performClick();
        assertEquals("0", text(a, R.id.quantity_mealDetail));
        assertEquals(View.GONE, a.findViewById(R.id.menu_quantity).getVisibility());
        assertEquals(0, CartService.getInstance(a).getTotalItems());

        shadowOf(a).clickMenuItem(R.id.cart);
        assertEquals(CartActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void cartTypeRuleRefusesOtherTypes() {
        clockAt(13, 10);
        List<Meal> meals = storeMeals(Robolectric.buildActivity(MainActivity.class).get());
        // Adding the egg roll fixes the cart's type to snacks. CartService.getType is static, so
        // this type is shared by every screen's cart.
        MealDetailActivity roll = detail(meal(meals, "Egg Roll"));
        roll.findViewById(R.id.btn_add_mealDetail).performClick();
        assertEquals("snacks", CartService.getType());

        MealDetailActivity bowl = detail(meal(meals, "Paneer Butter Masala Bowl"));
        // With a snack already in the cart, adding a lunch meal is refused with a snackbar. The
        // later remove shows the refused add never raised the count, which stays at 0, and the
        // cart still holds only the roll.
        bowl.findViewById(R.id.btn_add_mealDetail).performClick();
        assertSnackbar(bowl, "Please place a separate order for lunch");
        bowl.findViewById(R.id.btn_remove_mealDetail).performClick();
        assertEquals("0", text(bowl, R.id.quantity_mealDetail));
        assertEquals(1, CartService.getInstance(bowl).getTotalItems());

        // Emptying the cart frees the type, so the same lunch meal can now be added and the type
        // becomes lunch.
        roll.findViewById(R.id.btn_remove_mealDetail).performClick();
        bowl.findViewById(R.id.btn_add_mealDetail).performClick();
        assertEquals("lunch", CartService.getType());
        assertEquals(1, CartService.getInstance(bowl).getMealQuantity(meal(meals, "Paneer Butter Masala Bowl")));
    }

    @Test
    public void controlsHiddenWhenSoldOutOrWindowClosed() {
        List<Meal> meals = storeMeals(Robolectric.buildActivity(MainActivity.class).get());
        // Each row gives an hour, an index into the stored meals and the expected visibility of
        // the controls. The first three pairs put one meal at an hour when the controls show and
        // at a later hour when they are gone. The last row reuses the first hour with another meal
        // whose controls are hidden.
        int[][] cases = {{13, 0, View.VISIBLE}, {16, 0, View.GONE}, {17, 4, View.VISIBLE}, {20, 4, View.GONE},
                {20, 7, View.VISIBLE}, {23, 7, View.GONE}, {13, 2, View.GONE}};
        for (int[] k : cases) {
            clockAt(k[0], 10);
            MealDetailActivity a = detail(meals.get(k[1]));
            // The message carries the meal name and the hour, so a failure shows which case broke.
            assertEquals(meals.get(k[1]).getName() + " at " + k[0], k[2], a.findViewById(R.id.quantity_detail_layout).getVisibility());
        }
    }
}
