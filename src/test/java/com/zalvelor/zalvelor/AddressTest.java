/*
 * Tests AddressActivity, the step before Checkout. A phone number must be verified first. The user
 * then either enters a new address with a locality picked from the stored list, or taps a stored
 * address, and in both cases gives a guest name and email. A valid form stores the guest user and
 * starts Checkout with the address as JSON in an extra. Invalid forms start nothing.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvelor.zalvelor.Model.Address;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class AddressTest extends AppTest {

    /** AddressActivity for a guest with a verified phone, after the given address (if any) was stored. */
    private static AddressActivity verifiedGuest(Address stored) {
        // The phone and the locality list are stored before setup, so they are in place when
        // onCreate runs. The stored phone keeps the activity from handing over to verification.
        ActivityController<AddressActivity> c = Robolectric.buildActivity(AddressActivity.class);
        StorageUtils.setPhone(c.get(), "9800000701");
        StorageUtils.saveLocalityList(c.get(), Arrays.asList("Koramangala", "Indiranagar", "HSR Layout"));
        if (stored != null) StorageUtils.addAddress(c.get(), stored);
        AddressActivity a = c.setup().get();
        idle();
        return a;
    }

    private static void type(AddressActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the locality field (which opens its dropdown), selects the item with that name and confirms it. */
    private static void pickLocality(AddressActivity a, String name) {
        a.findViewById(R.id.choose_location).performClick();
        idle();
        AutoCompleteTextView location = (AutoCompleteTextView) a.findViewById(R.id.choose_location);
        // Selects by name rather than by position. performCompletion then confirms the selection
        // as a dropdown pick would.
        for (int i = 0; i < location.getAdapter().getCount(); i++)
            if (location.getAdapter().getItem(i).toString().equals(name)) location.setListSelection(i);
        location.performCompletion();
        idle();
    }

    private static void next(AddressActivity a, String snack) {
        a.findViewById(R.id.btn_next).performClick();
        assertSnackbar(a, snack);
    }

    private static Address checkoutAddress(AddressActivity a) {
        Intent next = nextStarted(a);
        assertEquals(Checkout.class.getName(), next.getComponent().getClassName());
        // The address travels as a Gson JSON string under this extra, so it is parsed back into
        // the same class.
        return new Gson().fromJson(next.getStringExtra("com.zalvelor.address"), Address.class);
    }

    @Test
    public void unverifiedPhoneFirstThenNewAddressLeadsToCheckout() {
        // With no phone stored, the activity starts PhoneVerificationActivity, names itself in the
        // Activity extra and finishes.
        AddressActivity unverified = start(AddressActivity.class);
        Intent verify = nextStarted(unverified);
        assertEquals(PhoneVerificationActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("AddressActivity", verify.getStringExtra("Activity"));
        assertTrue(unverified.isFinishing());

        AddressActivity a = verifiedGuest(null);
        assertEquals("Add Address", ((TextView) a.findViewById(R.id.chooseAddressText)).getText().toString());
        pickLocality(a, "Koramangala");
        type(a, R.id.editText_address, "4th Block, 80 Feet Road");
        type(a, R.id.editText_name, "Asha");
        type(a, R.id.editText_email, "asha@example.com");
        a.findViewById(R.id.btn_next).performClick();
        Address address = checkoutAddress(a);
        // A new address gets the nickname Home and the picked locality as its area. It is also
        // added to the stored list, which then holds one entry.
        assertEquals("4th Block, 80 Feet Road Koramangala Home", address.getAddress() + " " + address.getArea() + " " + address.getNick());
        assertEquals("asha@example.com", StorageUtils.getGuestUser(a).getEmail());
        assertEquals(1, StorageUtils.getAddress(a).size());
    }

    @Test
    public void newAddressNeedsLocalityAddressAndGuestNameAndEmail() {
        AddressActivity a = verifiedGuest(null);
        a.findViewById(R.id.btn_next).performClick();
        // With no locality chosen, an inline error view appears rather than a Snackbar.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_error).getVisibility());

        // Text that is typed but not picked from the dropdown does not count as a locality, so
        // nothing is stored.
        type(a, R.id.choose_location, "Koramangala");
        a.findViewById(R.id.btn_next).performClick();
        assertNull(StorageUtils.getAddress(a));

        pickLocality(a, "Koramangala");
        next(a, "Please enter an address");
        type(a, R.id.editText_address, "12 CMH Road");
        type(a, R.id.editText_email, "asha@example.com");
        // A missing name and a malformed email give the same message. The guest user is stored
        // only once both pass.
        next(a, "Please enter valid Name and Email");
        type(a, R.id.editText_name, "Asha");
        type(a, R.id.editText_email, "asha@example");
        next(a, "Please enter valid Name and Email");
        assertNull(StorageUtils.getGuestUser(a));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void storedAddressTapNeedsGuestNameAndValidEmail() {
        AddressActivity a = verifiedGuest(new Address("12 MG Road", "Koramangala", "Work"));
        // A card joins the address and locality with a comma, and its delete icon is hidden on
        // this screen.
        View card = ((RecyclerView) a.findViewById(R.id.address_list)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("12 MG Road, Koramangala", ((TextView) card.findViewById(R.id.address_locality)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.icon_delete_address).getVisibility());

        // A tap on a stored card checks the guest fields with messages of its own, different from
        // those of the new-address form.
        card.performClick();
        assertSnackbar(a, "Please enter your name and email");
        type(a, R.id.editText_name, "Ravi");
        type(a, R.id.editText_email, "ravi@@example.com");
        card.performClick();
        assertSnackbar(a, "Please enter a valid email address");
        assertNull(StorageUtils.getGuestUser(a));

        type(a, R.id.editText_email, "ravi@example.com");
        card.performClick();
        assertEquals("12 MG Road", checkoutAddress(a).getAddress());
        assertEquals("Ravi", StorageUtils.getGuestUser(a).getName());
    }
}
