/*
 * Stores the app's session and cached data as key/value pairs: phone and its verified flag,
 * locality and location, meals, localities, addresses, order numbers, login token, several user
 * records, tracking and feedback flags, an offer and categories. Each method looks up the
 * preferences file again from the Context it is given, so the two static Boolean fields are the
 * only state the class holds itself. Most writes use apply(), which updates the in-memory
 * preferences at once and writes to disk in the background. clearAddresses instead uses commit(),
 * which writes synchronously. List values are always rewritten whole, so addAddress and
 * deleteAddress read the full list, change it and save it back.
 */
package com.zalvelor.zalvelor.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zalvelor.zalvelor.Model.Address;
import com.zalvelor.zalvelor.Model.Meal;
import com.zalvelor.zalvelor.Model.Offer;
import com.zalvelor.zalvelor.Model.Order;
import com.zalvelor.zalvelor.Model.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every value lives in the single private preferences file "zalvelor". Object and list values are
 * stored as Gson JSON strings, and getters return null or false for keys never written.
 */
public class StorageUtils {
    /**
     * Held only in memory, not in preferences, so it starts as null in each new process; unboxing
     * it before it is assigned throws NullPointerException.
     */
    public static Boolean showOffer;
    /**
     * Like showOffer, this is a static Boolean that starts as null, so it must be assigned before
     * it is unboxed.
     */
    public static Boolean menuChanged;

    /**
     * Returns false until setPhone has run, and false again after clearPhone.
     */
    public static Boolean hasPhone(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        return prefs.getBoolean("phoneVerified", false);
    }

    /**
     * Sets phoneVerified to true whatever phone is, so hasPhone reports the flag and not whether
     * userPhone holds a number. Each of the two edits is applied separately, and both are visible
     * to readers as soon as this returns.
     */
    public static void setPhone(Context activity, String phone) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("phoneVerified", true).apply();
        prefs.edit().putString("userPhone", phone).apply();
    }

    /**
     * Removes both keys, so afterwards hasPhone returns false and getPhone returns null.
     */
    public static void clearPhone(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().remove("phoneVerified").apply();
        prefs.edit().remove("userPhone").apply();
    }

    /**
     * Returns null until setPhone has stored a number.
     */
    public static String getPhone(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        return prefs.getString("userPhone", null);
    }


    /**
     * Returns null until saveLocality has run.
     */
    public static String getLocality(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        return prefs.getString("locality", null);
    }

    public static void saveLocality(Activity activity, String locality) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().putString("locality", locality).apply();
    }

    /**
     * Returns null until saveLocation has run.
     */
    public static String getLocation(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        return prefs.getString("location", null);
    }

    public static void saveLocation(Activity activity, String location) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().putString("location", location).apply();
    }

    /**
     * Serializes the list as one JSON array string and replaces any earlier list; nothing is
     * merged.
     */
    public static void saveMeals(Activity activity, List<Meal> meals) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        prefs.edit().putString("meals", gson.toJson(meals)).apply();
    }

    public static ArrayList<Meal> getMeals(Activity activity){
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Unlike the other list getters there is no contains() check: before any saveMeals call
        // the list is empty, not null.
        Meal[] json = gson.fromJson(prefs.getString("meals", "[]"), Meal[].class);
        // Arrays.asList gives a fixed-size view of the array, so copying it into an ArrayList lets
        // callers add and remove meals.
        List<Meal> mealList = Arrays.asList(json);
        return new ArrayList<>(mealList);
    }

    /**
     * Replaces the whole stored list with the JSON form of localities.
     */
    public static void saveLocalityList(Activity activity, List<String> localities) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        prefs.edit().putString("localityList", gson.toJson(localities)).apply();
    }

    /**
     * Returns null when the key is absent, otherwise a mutable copy of the stored array.
     */
    public static List<String> getLocalityList(Activity activity) {
        List<String> localityList = null;
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        if (prefs.contains("localityList")) {
            Gson gson = new Gson();
            String[] json = gson.fromJson(prefs.getString("localityList", null), String[].class);
            List<String> list = Arrays.asList(json);
            localityList = new ArrayList<>(list);
        }
        return localityList;
    }

    /**
     * Overwrites the full address list. addAddress and deleteAddress depend on this by always
     * passing the complete list.
     */
    public static void saveAddress(Activity activity, List<Address> addresses) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        prefs.edit().putString("addressList", gson.toJson(addresses)).apply();
    }

    /**
     * Reads the same key as getAllAddresses.
     */
    public static ArrayList<Address> getAddress(Activity activity) {
        // Differs from getAllAddresses only in its declared ArrayList return type; it stays null
        // when no list is stored.
        ArrayList<Address> addressList = null;
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        if (prefs.contains("addressList")) {
            Gson gson = new Gson();
            Address[] json = gson.fromJson(prefs.getString("addressList", null), Address[].class);
            List<Address> list = Arrays.asList(json);
            addressList = new ArrayList<>(list);
        }
        return addressList;
    }


    /**
     * The result is a mutable ArrayList, which lets addAddress and deleteAddress change it in
     * place before saving it back.
     */
    public static List<Address> getAllAddresses(Activity activity) {
        List<Address> addressList = null;
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        if (prefs.contains("addressList")) {
            Gson gson = new Gson();
            Address[] json = gson.fromJson(prefs.getString("addressList", null), Address[].class);
            List<Address> list = Arrays.asList(json);
            addressList = new ArrayList<>(list);
        }
        return addressList;
    }

    /**
     * Read-modify-write: with nothing stored, the list starts empty, so the first call saves
     * [address]; with [a] stored, it saves [a, address].
     */
    public static void addAddress(Activity activity, Address address) {
        List<Address> addresses = getAllAddresses(activity);

        if (addresses == null)
            addresses = new ArrayList<>();

        addresses.add(address);
        saveAddress(activity, addresses);
    }

    /**
     * position is an index into the stored order. The list must exist and position must be in
     * 0..size-1; otherwise getAllAddresses returns null or remove throws. Example: [a, b] with
     * position 1 saves [a]. [a] with position 0 leaves it empty, so the key is removed and the
     * getters return null rather than an empty list.
     */
    public static void deleteAddress(Activity activity, int position) {
        List<Address> addresses = getAllAddresses(activity);
        addresses.remove(position);
        if (addresses.size() == 0)
            clearAddresses(activity);
        else
            saveAddress(activity, addresses);
    }


    /**
     * commit() writes synchronously and its boolean result is not checked.
     */
    public static void clearAddresses(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().remove("addressList").commit();
    }

    /**
     * Stored under orderNumber, a key separate from latestOrderNo.
     */
    public static void saveOrder(Activity activity, String orderNumber) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().putString("orderNumber", orderNumber).apply();
    }

    /**
     * Returns null when no order number has been saved.
     */
    public static String getOrder(Activity activity) {
        String orderNumber = null;
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        if (prefs.contains("orderNumber")) {
            orderNumber = prefs.getString("orderNumber", null);
        }
        return orderNumber;
    }

    /**
     * Replaces any earlier token.
     */
    public static void saveLoginToken(Activity activity, String token) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().putString("loginToken", token).apply();
    }

    /**
     * Returns null until a token is saved, and again after clearLoginToken.
     */
    public static String getLoginToken(Activity activity) {
        String loginToken = null;
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        if (prefs.contains("loginToken")) {
            loginToken = prefs.getString("loginToken", null);
        }
        return loginToken;
    }

    public static void clearLoginToken(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().remove("loginToken").apply();
    }

    /**
     * Stores the user as JSON under user, separate from the guest and Facebook user keys.
     */
    public static void saveUser(Activity activity, User user) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        prefs.edit().putString("user", gson.toJson(user)).apply();
    }

    /**
     * Returns null when no user is stored; otherwise it returns a new object parsed from the JSON.
     */
    public static User getUser(Activity activity) {
        User user = null;
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        if (prefs.contains("user")) {
            Gson gson = new Gson();
            user = gson.fromJson(prefs.getString("user", null), User.class);
        }
        return user;
    }

    /**
     * Removes only the user key; the guest and Facebook records are kept.
     */
    public static void clearUser(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().remove("user").apply();
    }

    /**
     * check is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public static void setTrack(Context activity, Boolean check) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("track", check).apply();
    }

    /**
     * Returns false when the flag was never set.
     */
    public static boolean getTrack(Activity activity) {
        boolean check = false;
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        if (prefs.contains("track")) {
            check = prefs.getBoolean("track", false);
        }
        return check;
    }

    /**
     * Takes a Context, so it can be called without an Activity; it uses its own key, separate from
     * saveOrder.
     */
    public static void saveLatestOrderNo(Context activity, String orderNo) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().putString("latestOrderNo", orderNo).apply();
    }

    /**
     * Returns null until saveLatestOrderNo has run.
     */
    public static String getLatestOrderNo(Activity activity) {
        String orderNo = null;
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        if (prefs.contains("latestOrderNo")) {
            orderNo = prefs.getString("latestOrderNo", null);
        }
        return orderNo;
    }

    /**
     * Kept apart from the user record; nothing in this class removes the guestuser key.
     */
    public static void saveGuestUser(Activity activity, User user) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        prefs.edit().putString("guestuser", gson.toJson(user)).apply();
    }

    /**
     * Returns null when no guest user has been saved.
     */
    public static User getGuestUser(Activity activity) {
        User user = null;
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        if (prefs.contains("guestuser")) {
            Gson gson = new Gson();
            user = gson.fromJson(prefs.getString("guestuser", null), User.class);
        }
        return user;
    }

    /**
     * Stores the whole order as JSON, replacing any earlier checkout order.
     */
    public static void saveCheckoutOrder(Activity activity, Order order) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        prefs.edit().putString("checkoutorder", gson.toJson(order)).apply();
    }

    /**
     * Returns null when no checkout order is stored.
     */
    public static Order getCheckoutOrder(Activity activity) {
        Order order = null;
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        if (prefs.contains("checkoutorder")) {
            Gson gson = new Gson();
            order = gson.fromJson(prefs.getString("checkoutorder", null), Order.class);
        }
        return order;
    }

    /**
     * The Boolean is unboxed by putBoolean, so null throws NullPointerException.
     */
    public static void setFeedbackState(Context activity, Boolean check) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(Constant.FEEDBACK_STATE, check).apply();
    }

    /**
     * Boxes the primitive read, so the result is never null and defaults to false.
     */
    public static Boolean getFeedbackState(Context activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        return prefs.getBoolean(Constant.FEEDBACK_STATE, false);
    }

    public static void saveFacebookUser(Activity activity, User user) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        prefs.edit().putString(Constant.FACEBOOK_LOGIN, gson.toJson(user)).apply();
    }

    /**
     * There is no contains check here: a missing key yields a null string, and Gson returns null
     * for null input, so the result is null when nothing was saved.
     */
    public static User getFacebookUser(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(prefs.getString(Constant.FACEBOOK_LOGIN, null), User.class);
    }

    /**
     * Removes only the Facebook record.
     */
    public static void clearFacebookUser(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        prefs.edit().remove(Constant.FACEBOOK_LOGIN).apply();
    }

    /**
     * Replaces any earlier offer with the JSON form of offer.
     */
    public static void saveOffer(Activity activity, Offer offer) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        prefs.edit().putString(Constant.OFFER, gson.toJson(offer)).apply();
    }

    /**
     * Like getFacebookUser, this relies on Gson returning null for a null string when no offer was
     * saved.
     */
    public static Offer getOffer(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        return gson.fromJson(prefs.getString(Constant.OFFER, null), Offer.class);
    }

    /**
     * Stores the category names in order as a JSON array.
     */
    public static void saveCategories(Activity activity, List<String>cats) {
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        prefs.edit().putString(Constant.CATEGORIES, gson.toJson(cats)).apply();
    }

    public static ArrayList<String> getCategories(Activity activity) {
        ArrayList<String> json = null;
        SharedPreferences prefs = activity.getSharedPreferences("zalvelor", Context.MODE_PRIVATE);
        if (prefs.contains(Constant.CATEGORIES)) {
            Gson gson = new Gson();
            // The JSON array is parsed into a String[] and then copied into an ArrayList, so
            // callers get a list they can change.
            String[] arr = gson.fromJson(prefs.getString(Constant.CATEGORIES, null), String[].class);
            List<String> list = Arrays.asList(arr);
            json = new ArrayList<>(list);
        }
        // Returns null when categories were never saved.
        return json;
    }


}
