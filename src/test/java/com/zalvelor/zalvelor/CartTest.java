/*
 * Drives CartActivity under Robolectric: each row shows a meal's name, quantity and line price,
 * the add and remove buttons change the row and the cart total, checkout opens the address screen
 * or refuses below the minimum, and emptying the cart sends the user home. cartWith fills the cart
 * before the activity is created, and row and text read the views of one list row.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Services.CartService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class CartTest extends AppTest {

    /**
     * The meals go into the singleton cart before setup() creates the activity, so its first
     * layout already lists them; idle then runs the queued UI work.
     */
    private static CartActivity cartWith(String... names) {
        ActivityController<CartActivity> c = Robolectric.buildActivity(CartActivity.class);
        List<Meal> meals = storeMeals(c.get());
        for (String name : names) CartService.getInstance(null).addMeal(meal(meals, name));
        CartActivity a = c.setup().get();
        idle();
        return a;
    }

    private static View row(CartActivity a, int position) {
        // findViewHolderForAdapterPosition only returns rows that are laid out, so the position
        // must be on screen.
        return ((RecyclerView) a.findViewById(R.id.meal_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void cartListsRowsAddsAndChecksOut() {
        CartActivity a = cartWith("Egg Roll", "Grilled Veg Sandwich");
        // Egg Roll at ₹90 plus the sandwich at ₹110 gives the ₹200 cart value checked next.
        assertEquals("Egg Roll 1 ₹90", text(row(a, 0), R.id.meal_name) + " " + text(row(a, 0), R.id.quantity) + " " + text(row(a, 0), R.id.meal_price));
        assertEquals("Grilled Veg Sandwich 1 ₹110", text(row(a, 1), R.id.meal_name) + " " + text(row(a, 1), R.id.quantity) + " " + text(row(a, 1), R.id.meal_price));
        assertEquals("₹200", text(a.getWindow().getDecorView(), R.id.cart_value));

        // One add takes Egg Roll to 2 × ₹90 = ₹180 and raises the total by ₹90 to ₹290.
        row(a, 0).findViewById(R.id.btn_add).performClick();
        assertEquals("2 ₹180", text(row(a, 0), R.id.quantity) + " " + text(row(a, 0), R.id.meal_price));
        assertEquals("₹290", text(a.getWindow().getDecorView(), R.id.cart_value));

        a.findViewById(R.id.btn_checkout).performClick();
        assertEquals(AddressActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void rowLeavesAtZeroMinimumOrderAndEmptiedCart() {
        CartActivity a = cartWith("Egg Roll", "Cold Coffee");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.meal_list);
        View remove = row(a, 0).findViewById(R.id.btn_remove);
        // The first tap takes Egg Roll from 1 to 0 and removes its row. The item count of 1 then
        // shows that the second tap removed nothing more.
        remove.performClick();
        remove.performClick(); // a quick second tap on the leaving row, before the list lays out again
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cold Coffee", text(row(a, 0), R.id.meal_name));
        assertEquals("₹80", text(a.getWindow().getDecorView(), R.id.cart_value));

        // Only Cold Coffee at ₹80 is left, under the ₹100 minimum, so checkout shows a snackbar
        // and starts nothing.
        a.findViewById(R.id.btn_checkout).performClick();
        assertSnackbar(a, "Minimum order is ₹100");
        assertNull(shadowOf(a).getNextStartedActivity());

        // Removing the last meal hides checkout and starts MainActivity.
        row(a, 0).findViewById(R.id.btn_remove).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_checkout).getVisibility());
        Intent home = nextStarted(a);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking with the flag checks that CLEAR_TOP is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A CartActivity opened on an empty cart has no list and no checkout button in its layout.
        CartActivity empty = start(CartActivity.class);
        assertNull(empty.findViewById(R.id.meal_list));
        assertNull(empty.findViewById(R.id.btn_checkout));
    }
}
