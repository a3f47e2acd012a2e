/*
 * Runs on the IntentService worker thread for each start. It fetches a push token for the
 * configured sender id, keeps it in the "zalvelor" preferences and posts it to the server. The
 * SENT_TOKEN_TO_SERVER flag records the outcome, and MainActivity starts this service at creation
 * while the flag is false.
 */
package com.zalvelor.zalvelor.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zalvelor.zalvelor.Model.Token;
import com.zalvelor.zalvelor.R;
import com.zalvelor.zalvelor.Responses.RegisterationResponse;
import com.zalvelor.zalvelor.Utils.Constant;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Gets a push token, stores it under "token" and registers it with the server. "sentToServer"
 * tells whether the server has it.
 */
public class RegisterationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegisterationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SharedPreferences prefs = getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        try {
            // getToken blocks on the network, which the worker thread allows, and throws
            // IOException when no token can be had.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // Stored before the server call, so the token is kept locally even if registration
            // fails.
            prefs.edit().putString(Constant.CLIENT_TOKEN, token).apply();
            // The callback can run after onHandleIntent has returned, so the flag is written later
            // and asynchronously.
            ZalvelorService.getInstance().registerDevice(new Token(token), new Callback<RegisterationResponse>() {
                @Override
                public void success(RegisterationResponse registerationResponse, Response response) {
                    prefs.edit().putBoolean(Constant.SENT_TOKEN_TO_SERVER, true).apply();
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e(TAG, "register-token failed", error);
                    // Writing false keeps MainActivity starting this service again on its next
                    // creation.
                    prefs.edit().putBoolean(Constant.SENT_TOKEN_TO_SERVER, false).apply();
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Failed to get a token", e);
            prefs.edit().putBoolean(Constant.SENT_TOKEN_TO_SERVER, false).apply();
        }
    }
}
