/*
 * Receives push messages and acts on their "type" extra: order-status updates are stored in the
 * local database and shown as a notification, a menu change refreshes the cached meal list, a
 * phone verification stores the number and opens the address screen, and anything else becomes a
 * general notification. Both notification helpers post under one shared ID and log their text
 * through the DBHelper that onMessageReceived creates for each message, so they must only run
 * after it is set.
 */
package com.zalvelor.zalvelor.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zalvelor.zalvelor.AddressActivity;
import com.zalvelor.zalvelor.BuildConfig;
import com.zalvelor.zalvelor.MainActivity;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.R;
import com.zalvelor.zalvelor.SplashActivity;
import com.zalvelor.zalvelor.TrackActivity;
import com.zalvelor.zalvelor.Utils.Constant;
import com.zalvelor.zalvelor.Utils.DBHelper;
import com.zalvelor.zalvelor.Utils.StorageUtils;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyGcmListenerService extends GcmListenerService {

    static final String TAG = "MyGCMListenerService";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Both notification kinds reuse this ID, so each new notification replaces the one currently
     * shown.
     */
    public static final int NOTIFICATION_ID = 1;
    DBHelper dbHelper;
    Uri sound = Uri.parse("android.resource://" + BuildConfig.APPLICATION_ID + "/" + R.raw.all_knowing);

    public MyGcmListenerService() {
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The "type" extra selects the branch below; a missing type falls through to the general
        // notification.
        String message = data.getString("type");
        // Created per message and kept in the field, because both notification helpers write
        // through it.
        dbHelper = new DBHelper(getApplicationContext());
        Log.i(TAG, "onMessageReceived " + message);

        if (message != null && (message.equals("dispatched") || message.equals("delivered"))) {
            String order = data.getString("orderNumber");
            Log.i(TAG, "onMessage Recieved " + message + " for " + order);
            dbHelper.updateOrder(order, message);
            sendOrderStatusNotification(order, message);
        } else if (message != null && message.equals("mealChange")) {
            Log.i(TAG, "onMessageReceived meal changed");
            // The flag is set before the asynchronous load starts, so readers see it while the
            // fetch is running or if it fails.
            StorageUtils.menuChanged = true;
            loadMenu();
        } else if (message != null && message.equals("verifiedPhone")) {
            System.out.println("phone verified");
            String phoneNo = data.getString("phone");
            StorageUtils.setPhone(getApplicationContext(), phoneNo);
            Intent intent = new Intent(this, AddressActivity.class);
            // Required because the activity is started from a service context, which has no task
            // of its own to join.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } else {
            // Any other type, including a missing one, is shown as a plain notification built from
            // the title, content and optional image extras.
            String title = data.getString("title");
            String content = data.getString("content");
            String imgUrl = data.getString("image");
            try {
                sendNotification(title, content, imgUrl);
            } catch (IOException e) {
                Log.e(TAG, "onMessageReceived " + e.getMessage());
            }
        }
    }

    /**
     * Builds the order notification: "dispatched" opens tracking for the order and adds a Track
     * action, any other status opens the main screen; it also updates the stored tracking and
     * feedback flags.
     */
    private void sendOrderStatusNotification(String orderNumber, String msg) {

        String track = "";
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The OrderNo extra survives only for dispatched orders; the else branch replaces the
        // whole intent.
        Intent intent = new Intent(this, TrackActivity.class);
        intent.putExtra("OrderNo", orderNumber);
        if (msg.equals("dispatched")) {
            track = "Track it from the app";
        } else {
            intent = new Intent(this, MainActivity.class);
        }


        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and
        // overwrites its extras, so a tap opens the newest order number.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // For order 42 dispatched this yields "Your order #42 has been dispatched! Track it from
        // the app"; for delivered the trailing track text is empty.
        String text = "Your order #" + orderNumber + " has been " + msg + "! " + track;

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logo_black)
                        .setLargeIcon(bitmap)
                        .setContentTitle("Zalvelor")
                        .setContentText(text)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(text));
        // Dispatched turns tracking on and saves this order as the latest; delivered turns
        // tracking off and marks feedback as due; any other status only turns tracking off.
        if (msg.equals("dispatched")) {
            mBuilder.addAction(R.drawable.ic_track, "Track", contentIntent);
            StorageUtils.setTrack(getApplicationContext(), true);
            StorageUtils.saveLatestOrderNo(getApplicationContext(), orderNumber);
        } else if (msg.equals("delivered")) {
            StorageUtils.setTrack(getApplicationContext(), false);
            StorageUtils.setFeedbackState(getApplicationContext(), true);
        } else {
            StorageUtils.setTrack(getApplicationContext(), false);
        }
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        dbHelper.insertNotification(text);

    }


    /**
     * Shows a general notification, using the downloaded image as a big picture when imgUrl is
     * given and expandable text otherwise; a tap opens the splash screen.
     */
    private void sendNotification(String title, String message, String imgUrl) throws IOException {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap image = null;
        if (imgUrl != null) {
            // Picasso's get() downloads synchronously on the calling thread and throws IOException
            // on failure, which propagates to onMessageReceived and stops the notification.
            image = Picasso.with(getApplicationContext())
                    .load(imgUrl).get();
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashActivity.class), 0);

        Bitmap bigicon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.logo_black)
                        .setLargeIcon(bigicon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);
        if (image != null) {
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .setSummaryText(message));
        } else {
            mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message)
                    .setBigContentTitle(title));
        }
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        dbHelper.insertNotification(message);
    }

    /**
     * Fetches the meals off the main thread and, on success, caches them as JSON under "meals"
     * plus their categories under Constant.CATEGORIES in the "zalvelor" preferences.
     */
    private void loadMenu() {
        Log.i("", "Loading Menu");
        ApiService apiService = ZalvelorService.getInstance();
        // retry(3) resubscribes up to three more times, so at most four requests go out; after
        // that onErrorReturn turns the error into a null list instead of an error callback.
        apiService.getMeals()
                .retry(3)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                })
                .onErrorReturn(new Func1<Throwable, List<Meal>>() {
                    @Override
                    public List<Meal> call(Throwable throwable) {
                        return null;
                    }
                })
                .subscribe(new Action1<List<Meal>>() {
                    @Override
                    public void call(List<Meal> meals) {
                        // a failed load yields null; keep the stored menu
                        if (meals == null)
                            return;
                        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
                        Gson gson = new Gson();
                        sharedPreferences.edit().putString("meals", gson.toJson(meals)).apply();
                        // A HashSet merges categories shared by several meals, e.g. two meals
                        // tagged "Veg" give one entry; the resulting list order is unspecified.
                        Set<String> tempSet = new HashSet<>();
                        for (Meal meal : meals) {
                            if (meal.getCategories() != null)
                                tempSet.addAll(meal.getCategories());
                        }
                        ArrayList<String> mCategories = new ArrayList<>(tempSet);
                        sharedPreferences.edit().putString(Constant.CATEGORIES, new Gson().toJson(mCategories)).apply();
                    }
                });
    }
}
