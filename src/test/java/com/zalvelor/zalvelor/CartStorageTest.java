/*
 * Exercises the cart singleton and the shared-preferences storage helpers under Robolectric. The
 * first test adds meals to the cart, checks that two distinct objects for the same meal merge into
 * one line with a summed quantity, and follows the payment and meal type as items come and go,
 * until clearCart resets all three. The second checks that stored lists read as null until saved,
 * that addresses are deleted by index and their key vanishes with the last one, and that stored
 * meals read back as identical JSON.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.zalvelor.zalvelor.Model.Address;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CartStorageTest extends AppTest {

    @Test
    public void cartMatchesCopiesByIdAndKeepsQuantitiesPaymentAndType() {
        Activity a = start(Activity.class);
        // Reading the meals back from storage gives separate objects holding the same data, so the
        // cart cannot be matching them by reference.
        List<Meal> served = storeMeals(a), stored = StorageUtils.getMeals(a);
        Meal paneer = meal(served, "Paneer Butter Masala Bowl"), copy = meal(stored, "Paneer Butter Masala Bowl");
        Meal coffee = meal(served, "Cold Coffee");
        CartService cart = CartService.getInstance(a);
        cart.addMeal(paneer);
        // The stored copy raises the existing paneer line to quantity 2 instead of adding a line,
        // which gives two lines but three items.
        cart.addMeal(copy);
        cart.addMeal(coffee);
        assertEquals(2, cart.getMealQuantity(paneer));
        assertEquals(2, cart.getMeals().size());
        assertEquals(3, cart.getTotalItems());
        // Payment is price times quantity summed over the lines: two paneer plus one coffee.
        assertEquals(2 * paneer.getPrice() + coffee.getPrice(), CartService.getPayment());
        assertEquals("lunch", CartService.getType());
        // Removing the copy and then the original takes the paneer quantity from 2 to 1 to 0,
        // which drops the line and its price from the payment.
        cart.removeMeal(copy);
        cart.removeMeal(paneer);
        assertEquals(0, cart.getMealQuantity(copy));
        assertEquals(Collections.singletonList(coffee), cart.getMeals());
        assertEquals(coffee.getPrice(), CartService.getPayment());
        cart.removeMeal(coffee);
        // Emptying the cart and refilling it with coffee alone switches the type from "lunch" to
        // "snacks".
        cart.addMeal(coffee);
        assertEquals("snacks", CartService.getType());
        // clearCart resets the item count, the payment and the type, which becomes null.
        CartService.clearCart();
        assertEquals(0, cart.getTotalItems());
        assertEquals(0, CartService.getPayment());
        assertNull(CartService.getType());
    }

    @Test
    public void storedListsAreNullUntilSavedAndDeletingTheLastAddressRemovesTheKey() {
        Activity a = start(Activity.class);
        // Nothing has been saved yet, so each getter returns null rather than an empty list.
        assertNull(StorageUtils.getLocalityList(a));
        assertNull(StorageUtils.getCategories(a));
        assertNull(StorageUtils.getAddress(a));
        StorageUtils.saveLocalityList(a, new ArrayList<String>());
        // A saved empty list comes back empty, not null.
        assertEquals(new ArrayList<String>(), StorageUtils.getLocalityList(a));
        StorageUtils.saveCategories(a, Arrays.asList("Drinks", "Indian"));
        assertEquals(Arrays.asList("Drinks", "Indian"), StorageUtils.getCategories(a));

        StorageUtils.addAddress(a, new Address("12 Main Rd", "Jayanagar", "Home"));
        StorageUtils.addAddress(a, new Address("4 Lake View", "BTM Layout", "Work"));
        // Index 0 is the first address added ("Home"), so "Work" moves up to index 0.
        StorageUtils.deleteAddress(a, 0);
        assertEquals(1, StorageUtils.getAllAddresses(a).size());
        assertEquals("Work", StorageUtils.getAddress(a).get(0).getNick());
        StorageUtils.deleteAddress(a, 0);
        // Deleting the last address removes the preference key itself, so the getter returns null
        // instead of an empty list.
        assertNull(StorageUtils.getAllAddresses(a));
        assertFalse(a.getSharedPreferences("zalvelor", Context.MODE_PRIVATE).contains("addressList"));

        List<Meal> served = storeMeals(a);
        // Comparing the Gson output checks every serialized field without relying on Meal.equals.
        assertEquals(new Gson().toJson(served), new Gson().toJson(StorageUtils.getMeals(a)));
    }
}
