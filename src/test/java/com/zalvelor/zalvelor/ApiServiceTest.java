/*
 * Calls the app's ApiService directly and checks four answers: the version check, whether the shop
 * is closed, the current offer, and the name found by the phone of a newly registered user.
 */
package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zalvelor.zalvelor.Model.Offer;
import com.zalvelor.zalvelor.Model.Shop;
import com.zalvelor.zalvelor.Model.Token;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Responses.AppVersionResponse;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.ZalvelorService;

import org.junit.Test;

import java.time.LocalTime;


public class ApiServiceTest extends AppTest {

    @Test
    public void versionShopOfferAndUserByPhoneAreAnswered() {
        ApiService api = ZalvelorService.getInstance();
        AppVersionResponse version = await(cb -> api.checkVersion("1.2", cb));
        assertTrue(version.isSupported());

        LocalTime now = LocalTime.now();
        Shop shop = await(cb -> api.getShopClosed(cb));
        // The shop must be closed before 12:00 or from 22:00 on, by this JVM's local clock. For
        // example, it is closed at 11:59 and at 22:00, and open at 12:00 and at 21:59.
        assertEquals(now.isBefore(LocalTime.of(12, 0)) || !now.isBefore(LocalTime.of(22, 0)), shop.getClosed());

        Offer offer = await(cb -> api.getOffer(cb));
        assertEquals("Flat Rs 50 off on orders above Rs 300 with FLAT50", offer.getOfferText());
        assertTrue(offer.getActive());

        // The number is 7000000000 plus nanoTime mod 10^9, so each run registers a phone that the
        // lookup has not seen.
        final String phone = String.valueOf(7000000000L + System.nanoTime() % 1000000000L);
        final User u = new User();
        u.setName("Phone Owner");
        u.setEmail("t5p" + phone + "@mail.com");
        u.setPassword("secret1");
        u.setPhone(phone);
        Token token = await(cb -> api.registerUser(u, cb));
        String name = await(cb -> api.getUserUsingPhone(phone, cb));
        assertEquals("Phone Owner", name);
    }
}
