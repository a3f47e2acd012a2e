/*
 * Tests for the home, categories, snacks and dinner menus of MainActivity. Each test builds the
 * activity through main(), which stores the meals and two categories before setup so that creation
 * reads them. Rows are read by scrolling the RecyclerView until a holder exists, so lists longer
 * than the screen can be checked. The tests cover prices, discounts, food signs, sold-out rows,
 * filter chips and cart taps with their analytics hits. They also cover the promo dialog shown
 * once per app run, tabs, the track button and the closing notices.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Model.Offer;
import com.zalvelor.zalvelor.Utils.AnalyticsApplication;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuTest extends AppTest {
    /**
     * Set by main(), so every name lookup through row(list, String) and names(boolean) needs
     * main() to have run first.
     */
    private List<Meal> meals;
    private ActivityController<MainActivity> controller;

    /** MainActivity with the server's meals stored and the categories Drinks and Oriental. */
    private MainActivity main() {
        // Meals and categories are saved on the not-yet-created activity, because setup() runs
        // creation, which reads them.
        controller = Robolectric.buildActivity(MainActivity.class);
        meals = storeMeals(controller.get());
        StorageUtils.saveCategories(controller.get(), Arrays.asList("Drinks", "Oriental"));
        return controller.setup().get();
    }

    /**
     * Scrolls to the position and waits until RecyclerView has laid out a holder for it. The
     * one-slot array is the cell the lambda writes the found holder into.
     */
    private static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        final RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        waitUntil(() -> (h[0] = list.findViewHolderForAdapterPosition(i)) != null);
        return h[0].itemView;
    }

    private View row(RecyclerView list, String name) {
        // Finds the meal's index in the stored order, which the home list is asserted to follow.
        return row(list, meals.indexOf(meal(meals, name)));
    }

    /** The colour in the middle of the row's picture, once Picasso has replaced the placeholder. */
    private static int picture(View row) {
        ImageView image = (ImageView) row.findViewById(R.id.meal_image);
        int placeholder = middle(image.getResources().getDrawable(R.drawable.placeholder_cooking));
        // Waits until the middle pixel differs from the placeholder's. A loaded picture whose
        // middle pixel matched the placeholder's would never end this wait.
        waitUntil(() -> middle(image.getDrawable()) != placeholder);
        return middle(image.getDrawable());
    }

    private static int middle(Drawable picture) {
        // Works only for bitmap drawables; any other drawable type fails this cast.
        Bitmap b = ((BitmapDrawable) picture).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> names(RecyclerView list) {
        // Lets pending loads finish before reading, then visits every adapter position through
        // row(), so off-screen rows are included.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(row(list, i), R.id.meal_name));
        return names;
    }

    private List<String> names(boolean veg) {
        List<String> names = new ArrayList<>();
        // Builds the expected names in stored order, keeping only meals whose veg flag matches.
        for (Meal m : meals) if (veg == m.getVeg()) names.add(m.getName());
        return names;
    }

    @Test
    public void homeListsStoredMealsWithTheirSignsAndFiltersByChip() {
        MainActivity a = main();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_allmeals);
        List<String> all = new ArrayList<>();
        for (Meal m : meals) all.add(m.getName());
        assertEquals(all, names(list));
        View biryani = row(list, "Chicken Biryani");
        assertEquals("₹260", text(biryani, R.id.price));
        // A discounted meal shows its old price struck through, with the discounted price beside
        // it.
        assertTrue((((TextView) biryani.findViewById(R.id.price)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("₹220", text(biryani, R.id.discountPrice));
        int biryaniPicture = picture(biryani);
        assertEquals(" non-vegetarian ", text(biryani, R.id.meal_sign_text));
        View paneer = row(list, "Paneer Butter Masala Bowl");
        assertEquals("₹180", text(paneer, R.id.price));
        // A meal with no discount leaves the discount field empty.
        assertEquals("", text(paneer, R.id.discountPrice));
        assertEquals(" vegetarian ", text(paneer, R.id.meal_sign_text));
        // Different meals must load different pictures, which shows each row gets its own image
        // and not a reused one.
        assertNotEquals(biryaniPicture, picture(paneer));
        assertEquals(" contains egg ", text(row(list, "Egg Roll"), R.id.meal_sign_text));
        View curry = row(list, "Thai Green Curry");
        assertEquals(View.VISIBLE, curry.findViewById(R.id.soldOut).getVisibility());
        // A sold-out row shows the sold-out mark and hides the quantity buttons while keeping
        // their space (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, curry.findViewById(R.id.quantity_btn_layout).getVisibility());

        // Only chips backed by the saved categories are shown: the drinks and chinese chips are
        // visible, and the rolls chip is gone.
        assertEquals(View.VISIBLE, a.findViewById(R.id.drinks_wrapper).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.chinese_wrapper).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rolls_wrapper).getVisibility());
        a.findViewById(R.id.vegLeaf_wrapper).performClick();
        assertEquals(names(true), names(list));
        // A second tap on the veg chip turns the filter off and brings back the full list.
        a.findViewById(R.id.vegLeaf_wrapper).performClick();
        assertEquals(all, names(list));
    }

    @Test
    public void aReusedRowDropsTheStrikeDiscountAndSignOfTheMealBoundBefore() {
        MainActivity a = main();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_allmeals);
        MealAdapter adapter = (MealAdapter) list.getAdapter();
        // One holder is created by hand and bound twice, as a recycled row would be. This checks
        // that binding a plain meal after a discounted one clears the strike flag and the discount
        // text.
        MealAdapter.CustomViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, meals.indexOf(meal(meals, "Chicken Biryani")));
        adapter.onBindViewHolder(holder, meals.indexOf(meal(meals, "Paneer Butter Masala Bowl")));
        TextView price = (TextView) holder.itemView.findViewById(R.id.price);
        assertEquals("₹180", price.getText().toString());
        assertEquals(0, price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals("", text(holder.itemView, R.id.discountPrice));

        // The meal goes through a JSON tree to get a copy of it without its nutrition object.
        // Bound as an extra row, it shows that such a meal gets no sign text and no sign image.
        JsonObject unmarked = new Gson().toJsonTree(meal(meals, "Cold Coffee")).getAsJsonObject();
        unmarked.remove("nutrition");
        adapter.getmMealList().add(new Gson().fromJson(unmarked, Meal.class));
        adapter.onBindViewHolder(holder, adapter.getItemCount() - 1);
        assertEquals("", text(holder.itemView, R.id.meal_sign_text));
        assertNull(((ImageView) holder.itemView.findViewById(R.id.meal_sign)).getDrawable());
    }

    @Test
    public void poultryChipTakesNonVegMealsAndACategoryChipReplacesIt() {
        MainActivity a = main();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_allmeals);
        a.findViewById(R.id.poultry_wrapper).performClick();
        // The poultry chip lists every non-veg meal, and the egg roll counts among them.
        assertEquals(names(false), names(list));
        assertTrue(names(list).contains("Egg Roll"));
        // Picking a category chip replaces the poultry filter instead of narrowing it, and the
        // indicators move to the new chip.
        a.findViewById(R.id.chinese_wrapper).performClick();
        assertEquals(Arrays.asList("Thai Green Curry", "Chilli Chicken Noodles"), names(list));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.poultry_indicator).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.chinese_indicator).getVisibility());
    }

    @Test
    public void listTapsChangeCartBadgeCheckoutAndSendAnalytics() {
        MainActivity a = main();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_allmeals);
        Tracker tracker = ((AnalyticsApplication) a.getApplication()).getDefaultTracker();
        TextView badge = (TextView) a.findViewById(R.id.menu_quantity);
        View checkout = a.findViewById(R.id.btn_checkout);
        View paneer = row(list, "Paneer Butter Masala Bowl");
        // Two adds set both the row quantity and the cart badge to 2, and the checkout button
        // appears. Two removes bring the quantity back to 0, which hides both the badge and the
        // checkout button again.
        paneer.findViewById(R.id.btn_add).performClick();
        paneer.findViewById(R.id.btn_add).performClick();
        assertEquals("2", text(paneer, R.id.quantity));
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.VISIBLE, checkout.getVisibility());
        paneer.findViewById(R.id.btn_remove).performClick();
        paneer.findViewById(R.id.btn_remove).performClick();
        assertEquals("0", text(paneer, R.id.quantity));
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(View.INVISIBLE, checkout.getVisibility());
        // The four taps above left four tracker hits, and the last one carries this action.
        assertEquals(4, tracker.hits.size());
        assertEquals("Add To Cart", tracker.hits.get(3).get("action"));

        View biryani = row(list, "Chicken Biryani");
        int left = meal(meals, "Chicken Biryani").getQuantityLeft();
        // One tap more than the stock left: the last tap is refused with a snackbar and the
        // quantity stays at the stock. For example, with 3 left, 4 taps show "3".
        for (int i = 0; i <= left; i++) biryani.findViewById(R.id.btn_add).performClick();
        assertSnackbar(a, "No more of those left");
        assertEquals(Integer.toString(left), text(biryani, R.id.quantity));
        checkout.performClick();
        assertEquals(CartActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void categoriesMenuShowsTabsTrackButtonAndPromo() {
        StorageUtils.showOffer = null; // a new run of the app
        MainActivity a = main();
        StorageUtils.setTrack(a, true);
        StorageUtils.saveLatestOrderNo(a, "Z42");
        // The offer is fetched in the background after creation; the categories menu is opened
        // only once it is stored.
        waitUntil(() -> StorageUtils.getOffer(a) != null);
        shadowOf(a).clickMenuItem(R.id.action_categories);
        idle();
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PROMO ALERT", shadowOf(promo).getTitle().toString());
        assertEquals("Flat Rs 50 off on orders above Rs 300 with FLAT50", shadowOf(promo).getMessage().toString());
        // Dismissing the promo lets the categories screen underneath be checked.
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.tab_layout);
        // One tab and one pager page per saved category, in saved order.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Drinks", tabs.getTabAt(0).getText().toString());
        assertEquals("Oriental", tabs.getTabAt(1).getText().toString());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        // The track button shows because tracking was turned on. It opens TrackActivity with the
        // saved latest order number.
        View track = a.findViewById(R.id.fab_trackOrder);
        assertEquals(View.VISIBLE, track.getVisibility());
        track.performClick();
        Intent next = nextStarted(a);
        assertEquals(TrackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Z42", next.getStringExtra("OrderNo"));

        shadowOf(a).clickMenuItem(R.id.action_home);
        // Opening categories again reuses the dismissed dialog and does not show it, so the promo
        // appears only once per run.
        shadowOf(a).clickMenuItem(R.id.action_categories);
        idle();
        assertSame(promo, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(promo.isShowing());
    }

    @Test
    public void anInactiveOfferShowsNoPromo() {
        StorageUtils.showOffer = null;
        MainActivity a = main();
        waitUntil(() -> StorageUtils.getOffer(a) != null);
        // Replaces the fetched offer with an inactive one, which must keep the promo dialog from
        // showing.
        StorageUtils.saveOffer(a, new Gson().fromJson("{\"active\":false,\"text\":\"Old offer\"}", Offer.class));
        shadowOf(a).clickMenuItem(R.id.action_categories);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void snacksAndDinnerListTheirMealsAndNoticeAfterClosing() {
        clockAt(20, 10); // snacks have closed at 19:00, dinner runs until 22:00
        MainActivity a = main();
        shadowOf(a).clickMenuItem(R.id.action_snacks);
        idle();
        List<String> snacks = Arrays.asList("Egg Roll", "Grilled Veg Sandwich", "Cold Coffee");
        assertEquals(snacks, names((RecyclerView) a.findViewById(R.id.recycler_view_snacks)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.over_time_snacks).getVisibility());
        // Recreating the activity must rebuild the same snacks list, not leave it empty.
        a = controller.recreate().get(); // e.g. the screen turns
        assertEquals(snacks, names((RecyclerView) a.findViewById(R.id.recycler_view_snacks)));
        shadowOf(a).clickMenuItem(R.id.action_dinner);
        idle();
        List<String> dinner = Arrays.asList("Chocolate Brownie", "Chilli Chicken Noodles", "Penne Alfredo");
        assertEquals(dinner, names((RecyclerView) a.findViewById(R.id.recycler_view_dinner)));
        // At 20:10 dinner is still open, so its closing notice stays gone.
        assertEquals(View.GONE, a.findViewById(R.id.over_time_dinner).getVisibility());
        a = controller.recreate().get();
        assertEquals(dinner, names((RecyclerView) a.findViewById(R.id.recycler_view_dinner)));
    }

    @Test
    public void noStoredMenuAndAChipThatNoMealMatchesShowNoRows() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycler_allmeals);
        idle();
        // With no stored meals, the home list has no rows at all.
        assertEquals(0, list.getChildCount());
        List<Meal> stored = storeMeals(a);
        // The edited menu is saved after creation, and the home menu item is tapped to reload it.
        // The list is looked up again in case the home view was rebuilt.
        stored.remove(meal(stored, "Cold Coffee"));
        StorageUtils.saveMeals(a, stored);
        StorageUtils.saveCategories(a, Arrays.asList("Drinks"));
        shadowOf(a).clickMenuItem(R.id.action_home);
        idle();
        list = (RecyclerView) a.findViewById(R.id.recycler_allmeals);
        assertTrue(list.getChildCount() > 0);
        // The saved categories still offer the drinks chip, but with the cold coffee removed it
        // has no meal to show.
        a.findViewById(R.id.drinks_wrapper).performClick();
        idle();
        assertEquals(0, list.getChildCount());
    }
}
