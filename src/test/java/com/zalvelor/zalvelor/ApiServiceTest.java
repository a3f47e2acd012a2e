package com.zalvelor.zalvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zalvelor.zalvelor.Model.Offer;
import com.zalvelor.zalvelor.Model.Shop;
import com.zalvelor.zalvelor.Model.Token;
import com.zalvelor.zalvelor.Model.User;
import com.zalvelor.zalvelor.Responses.AppVersionResponse;
import com.zalvelor.zalvelor.Services.ApiService;
import com.zalvelor.zalvelor.Services.ZalvelorService;

import org.junit.Test;

import java.time.LocalTime;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ApiServiceTest extends AppTest {

    /** Makes a call and waits for its Callback, which must come on the main looper. */
    @SuppressWarnings("unchecked")
    private static <T> T call(Consumer<Callback<T>> request) {
        final Object[] got = new Object[1];
        request.accept(new Callback<T>() {
            public void success(T t, Response r) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got[0] = t;
            }
            public void failure(RetrofitError e) { got[0] = e; }
        });
        waitUntil(() -> got[0] != null);
        if (got[0] instanceof RetrofitError) throw new AssertionError((RetrofitError) got[0]);
        return (T) got[0];
    }

    @Test
    public void versionShopOfferAndUserByPhoneAreAnswered() {
        ApiService api = ZalvelorService.getInstance();
        AppVersionResponse version = call(cb -> api.checkVersion("1.2", cb));
        assertTrue(version.isSupported());

        LocalTime now = LocalTime.now();
        Shop shop = call(cb -> api.getShopClosed(cb));
        assertEquals(now.isBefore(LocalTime.of(12, 0)) || !now.isBefore(LocalTime.of(22, 0)), shop.getClosed());

        Offer offer = call(cb -> api.getOffer(cb));
        assertEquals("Flat Rs 50 off on orders above Rs 300 with FLAT50", offer.getOfferText());
        assertTrue(offer.getActive());

        final String phone = String.valueOf(7000000000L + System.nanoTime() % 1000000000L);
        final User u = new User();
        u.setName("Phone Owner");
        u.setEmail("t5p" + phone + "@mail.com");
        u.setPassword("secret1");
        u.setPhone(phone);
        Token token = call(cb -> api.registerUser(u, cb));
        String name = call(cb -> api.getUserUsingPhone(phone, cb));
        assertEquals("Phone Owner", name);
    }
}
