/*
 * Builds the Retrofit ApiService client against a base URL taken from the zalvelor.baseUrl system
 * property, or a default when that property is unset. Every getter rebuilds the client and
 * overwrites one shared static instance, so a reference obtained earlier keeps its old interceptor
 * while the newest call's client is what later getters return. The variants differ only in the
 * header added to each request: none, a Bearer Authorization header, or the custom token header.
 */
package com.zalvelor.zalvelor.Services;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalvelor.zalvelor.Utils.StorageUtils;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class ZalvelorService {
    private static String baseUrl = System.getProperty("zalvelor.baseUrl", "https://www.mealservice.example");
    private static ApiService instance;
    /**
     * Shared by all getters; each interceptor captures its current value when the client is built.
     */
    static Activity mactivity;

    public static ApiService getInstance(Activity activity) {
        mactivity = activity;
        makeService(true);
        return instance;
    }

    /**
     * Builds a client with no interceptor, so its requests carry no auth header.
     */
    public static ApiService getInstance() {
        makeService(false);
        return instance;
    }

    /**
     * This variant sends the token stored under "token" in the "x-zalvelor-token" header instead
     * of Authorization.
     */
    public static ApiService getTokenInstance(Activity activity) {
        mactivity = activity;
        makeTokenService();
        return instance;
    }

    private static void makeService(Boolean cred) {
        RestAdapter retrofit;
        if (cred) {
            retrofit = new RestAdapter.Builder()
                    .setEndpoint(baseUrl)
                    .setRequestInterceptor(new MyLoginRetrofitInterceptor(mactivity))
                    .build();
        } else {
            retrofit = new RestAdapter.Builder()
                    .setEndpoint(baseUrl)
                    .build();
        }
        instance = retrofit.create(ApiService.class);
    }

    private static void makeTokenService(){
        RestAdapter retrofit;
        retrofit = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setRequestInterceptor(new MyTokenRetrofitInterceptor(mactivity))
                .build();
        instance = retrofit.create(ApiService.class);
    }

    public static class MyTokenRetrofitInterceptor implements RequestInterceptor {

        Activity activity;

        public MyTokenRetrofitInterceptor(Activity act) {
            activity = act;
        }

        @Override
        public void intercept(RequestFacade request) {
            // Read on every request, so a token saved after the client was built is still sent;
            // with no stored token the request goes out without the header.
            SharedPreferences sharedPreferences = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
            String token = sharedPreferences.getString("token", null);
            if (token != null) {
                Log.i("Calling Zalvelor ", "Using Token");
                request.addHeader("x-zalvelor-token", token);
            }
        }
    }

    public static class MyLoginRetrofitInterceptor implements RequestInterceptor {

        Activity activity;

        public MyLoginRetrofitInterceptor(Activity act) {
            activity = act;
        }

        @Override
        public void intercept(RequestFacade request) {
            // Same per-request lookup, but through StorageUtils; e.g. a stored token abc is sent
            // as "Authorization: Bearer abc".
            String token = StorageUtils.getLoginToken(activity);
            if (token != null) {
                Log.i("Calling Zalvelor ", "Using Token");
                request.addHeader("Authorization", "Bearer " + token);
            }
        }
    }
}
