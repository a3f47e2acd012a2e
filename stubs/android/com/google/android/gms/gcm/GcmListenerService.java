// Stand-in for Google Play services' GcmListenerService (not served by Maven Central): a started service that hands the intent's extras to onMessageReceived on its own background thread, one message at a time, as GCM does.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GcmListenerService extends Service {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Bundle data = intent == null ? null : intent.getExtras();
        if (data != null) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(data.getString("from"), data);
                }
            });
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
