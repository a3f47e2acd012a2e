/*
 * Tests the screen shown after an order is placed. It starts OrderPlaced with an order number and
 * puts one meal into the cart before creation. The test checks that creation empties the cart and
 * shows the number and message. Only the cooking stage image is left in colour, and the later
 * stages are greyed. The home button returns to MainActivity with the back stack cleared above it.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvelor.zalvelor.Services.CartService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class OrderPlacedTest extends AppTest {

    @Test
    public void showsTheNumberGreysLaterStagesClearsTheCartAndGoesHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPlaced.class).putExtra("OrderNumber", "1042");
        ActivityController<OrderPlaced> c = Robolectric.buildActivity(OrderPlaced.class, intent);
        // The cart is filled before setup() so the test can see that creating the screen clears
        // it.
        CartService.getInstance(c.get()).addMeal(meal(storeMeals(c.get()), "Egg Roll"));
        OrderPlaced a = c.setup().get();
        assertEquals("1042", ((TextView) a.findViewById(R.id.textView_ordernum)).getText().toString());
        assertEquals("Your order is confirmed. You will receive a notification when your food gets dispatched.",
                ((TextView) a.findViewById(R.id.textView_slogan)).getText().toString());
        assertEquals(0, CartService.getInstance(a).getTotalItems());
        // The stage images are loaded asynchronously, so the test waits until all three are
        // bitmaps before inspecting them.
        waitUntil(() -> bitmap(a, R.id.order_cooking_image) != null && bitmap(a, R.id.order_dispatched_image) != null
                && bitmap(a, R.id.order_deliverd_image) != null);
        assertFalse(greyed(bitmap(a, R.id.order_cooking_image)));
        assertTrue(greyed(bitmap(a, R.id.order_dispatched_image)));
        assertTrue(greyed(bitmap(a, R.id.order_deliverd_image)));
        a.findViewById(R.id.btn_home).performClick();
        Intent home = nextStarted(a);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static Bitmap bitmap(OrderPlaced a, int id) {
        Object d = ((ImageView) a.findViewById(id)).getDrawable();
        // Yields null until the view holds a BitmapDrawable, which is what the wait above polls
        // for.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Whether the image was drawn through a colour matrix (Robolectric's legacy graphics record it, not the pixels). */
    private static boolean greyed(Bitmap b) {
        return shadowOf(b).getDescription().contains("with ColorMatrixColorFilter");
    }
}
