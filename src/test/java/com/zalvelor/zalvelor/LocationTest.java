/*
 * Drives LocationSelection. The locality drop-down lists names alphabetically, the picked one is
 * saved and MainActivity opens. With a cached list, select refuses until a pick is made. Picking
 * the saved locality again keeps the cart and asks nothing. Picking a different one asks first,
 * and only OK clears the cart and saves the new locality. pick waits for the drop-down, checks its
 * entries and taps one.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.zalvelor.zalvelor.Services.CartService;
import com.zalvelor.zalvelor.Utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationTest extends AppTest {

    /** Waits for the locality drop-down, checks its entries and taps the one named. */
    private static void pick(List<String> expected, String area) {
        // A one-element array lets the lambda hand the popup it found back to this method.
        final ListPopupWindow[] popup = new ListPopupWindow[1];
        // The wait ends only when the popup is showing and its list has children, so getChildAt
        // below returns a view.
        waitUntil(() -> (popup[0] = ShadowListPopupWindow.getLatestListPopupWindow()) != null && popup[0].isShowing()
                && popup[0].getListView() != null && popup[0].getListView().getChildCount() > 0);
        ListView list = popup[0].getListView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(list.getAdapter().getItem(i).toString());
        assertEquals(expected, shown);
        int i = shown.indexOf(area);
        // performItemClick fires the list's item listener as a tap at position i.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    @Test
    public void pickedLocalityIsSavedAndMainOpens() {
        LocationSelection a = start(LocationSelection.class);
        pick(Arrays.asList("BTM Layout", "HSR Layout", "Indiranagar", "Jayanagar", "Koramangala"), "Jayanagar");
        a.findViewById(R.id.btn_select).performClick();
        assertEquals("Jayanagar", StorageUtils.getLocality(a));
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void cachedListNeedsAPickAndAsksBeforeANewLocalityEmptiesTheCart() {
        ActivityController<LocationSelection> c = Robolectric.buildActivity(LocationSelection.class);
        // These are stored before setup() so that the activity reads them on creation; the
        // drop-down then shows the two names sorted.
        StorageUtils.saveLocalityList(c.get(), Arrays.asList("Koramangala", "BTM Layout"));
        StorageUtils.saveLocality(c.get(), "BTM Layout");
        CartService.getInstance(c.get()).addMeal(meal(storeMeals(c.get()), "Cold Coffee"));
        LocationSelection a = c.setup().get();
        a.findViewById(R.id.btn_select).performClick();
        // A locality is saved, but pressing select before any pick shows the error text.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_error).getVisibility());

        pick(Arrays.asList("BTM Layout", "Koramangala"), "BTM Layout");
        a.findViewById(R.id.btn_select).performClick();
        // The picked locality equals the saved one, so no dialog appears and the cart keeps its
        // one item.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals(1, CartService.getInstance(a).getTotalItems());

        LocationSelection b = start(LocationSelection.class);
        pick(Arrays.asList("BTM Layout", "Koramangala"), "Koramangala");
        b.findViewById(R.id.btn_select).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Changing locality will clear the cart. Do you want to continue?",
                shadowOf(ask).getMessage().toString());
        // Until the dialog is confirmed, the saved locality is still BTM Layout.
        assertEquals("BTM Layout", StorageUtils.getLocality(b));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK, pending work runs so the cart clear, the save and the start of MainActivity
        // have all happened.
        idle();
        assertEquals(0, CartService.getInstance(b).getTotalItems());
        assertEquals("Koramangala", StorageUtils.getLocality(b));
        assertEquals(MainActivity.class.getName(), nextStarted(b).getComponent().getClassName());
    }
}
