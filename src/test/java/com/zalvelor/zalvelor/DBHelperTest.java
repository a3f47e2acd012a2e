/*
 * Checks the SQLite helper on the Robolectric application context. Orders come back newest first,
 * and a status update changes only an order number that is already stored. Deleting a notification
 * removes every row with exactly that text.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;

import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Utils.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DBHelperTest extends AppTest {
    private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

    @Test
    public void ordersComeNewestFirstAndOnlyAStoredNumberIsUpdated() {
        for (String no : new String[]{"1301", "1302"}) {
            Order order = new Order(new ArrayList<Meal>(), 90, new User());
            order.setOrderNumber(no);
            order.setStatus("confirmed");
            db.insertOrder(order);
        }
        // "9999" was never inserted, so its update adds no row and the count stays at 2.
        db.updateOrder("1301", "dispatched");
        db.updateOrder("9999", "delivered");
        List<Order> orders = db.getAllOrders();
        assertEquals(2, orders.size());
        // 1302 was inserted last, so it is listed first and keeps "confirmed", while 1301 carries
        // its update.
        assertEquals(Arrays.asList("1302", "confirmed", "1301", "dispatched"), Arrays.asList(orders.get(0).getOrderNumber(),
                orders.get(0).getStatus(), orders.get(1).getOrderNumber(), orders.get(1).getStatus()));
    }

    @Test
    public void deletingANotificationRemovesEveryRowWithItsTextOnly() {
        for (String text : new String[]{"Lunch is served", "Order #1 delivered", "Lunch is served", "Snacks at 4"}) db.insertNotification(text);
        db.deleteNotification("Lunch is served");
        // Both "Lunch is served" rows are gone, and the other two come back newest first.
        assertEquals(Arrays.asList("Snacks at 4", "Order #1 delivered"), db.getAllNotifications());
    }
}
