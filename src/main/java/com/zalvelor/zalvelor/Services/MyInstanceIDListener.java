/*
 * When the push token is refreshed, clears the "sentToServer" flag in the "zalvelor" preferences
 * and starts the registration service, so the new token gets registered again.
 */
package com.zalvelor.zalvelor.Services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListener extends InstanceIDListenerService
{
    @Override
    public void onTokenRefresh()
    {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("sentToServer", false).apply();
        Intent intent = new Intent(this, RegisterationIntentService.class);
        startService(intent);
    }
}
