/*
 * Walks MainActivity's saved-addresses screen from empty, through the add-address form, to a
 * listed address, then deletes it through the confirmation dialog. The locality list is stored
 * before setup so the form's area dropdown has entries, and after each click the test idles or
 * polls so the screen can update.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class SavedAddressesTest extends AppTest {

    @Test
    public void savedAddressesAddThroughTheFormAndDeleteAfterConfirming() {
        ActivityController<MainActivity> c = mainWithMeals();
        MainActivity a = c.get();
        // Stored before setup so the area dropdown in the form has entries once the activity is
        // built.
        StorageUtils.saveLocalityList(a, Arrays.asList("Koramangala", "Indiranagar", "HSR Layout"));
        c.setup();
        shadowOf(a).clickMenuItem(R.id.action_addresses);
        idle();
        View empty = a.findViewById(R.id.emptyAddressMsg);
        assertEquals(View.VISIBLE, empty.getVisibility());

        a.findViewById(R.id.btn_addAddress).performClick();
        idle();
        AutoCompleteTextView area = (AutoCompleteTextView) a.findViewById(R.id.choose_location);
        area.performClick();
        idle();
        area.setListSelection(2);
        area.performCompletion();
        ((EditText) a.findViewById(R.id.editText_address)).setText("12 Lake Road");
        a.findViewById(R.id.btn_next).performClick();
        idle();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.saved_address_list);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.address_nick)).getText().toString());
        assertEquals("12 Lake Road, Koramangala", ((TextView) list.getChildAt(0).findViewById(R.id.address_locality)).getText().toString());
        empty = a.findViewById(R.id.emptyAddressMsg);
        assertEquals(View.GONE, empty.getVisibility());

        // The delete icon only opens a dialog, so the address is still stored until its positive
        // button is pressed.
        list.getChildAt(0).findViewById(R.id.icon_delete_address).performClick();
        assertEquals(1, StorageUtils.getAllAddresses(a).size());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Once the last address is deleted, storage gives null, not an empty list.
        assertNull(StorageUtils.getAllAddresses(a));
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
