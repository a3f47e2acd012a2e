/*
 * Shared constants: the final strings cannot change, while the remaining static fields are plain
 * mutable values that any code may reassign at runtime.
 */
package com.zalvelor.zalvelor.Utils;

public class Constant {
    public static final String USER = "user";
    public static final String GUESTUSER = "guestuser";
    public static final String SENT_TOKEN_TO_SERVER = "sentToServer";
    public static final String TRACK = "track";
    public static final String PHONE_VERIFIED = "phoneVerified";
    public static final String ADDRESS = "address";
    public static final String PHONE = "userPhone";
    public static final String CLIENT_TOKEN = "token";
    public static final String ORDER_NUMBER = "orderNumber";
    public static final String MEALS = "meals";
    public static final String ADDRESS_LIST = "addressList";
    public static final String LOGIN_TOKEN = "loginToken";
    public static final String LATEST_ORDERNO = "latestOrderNo";
    public static final String LOCATION = "location";
    public static final String LOCALITY = "locality";
    public static final String LOCALITY_LIST = "localityList";
    public static final String CHECKOUTORDER = "checkoutorder";

    public static String appName = "Zalvelor";

    public static String locationIdentifier = "last_location";
    public static String lastLong = "last_long";
    public static String lastLat = "last_lat";

    /**
     * Times are 24-hour "HH:mm" strings; the snack window closes at "19:00", the same moment the
     * dinner window opens.
     */
    public static String LUNCH_START_TIME = "12:00";
    public static String LUNCH_CLOSE_TIME = "15:00";
    public static String SNACK_START_TIME = "16:00";
    public static String SNACK_CLOSE_TIME = "19:00";
    public static String DINNER_START_TIME = "19:00";
    public static String DINNER_CLOSE_TIME = "22:00";

    /**
     * Each slot-close value equals the start time of its matching window, for example
     * LUNCH_SLOT_CLOSE and LUNCH_START_TIME are both "12:00".
     */
    public static String LUNCH_SLOT_CLOSE = "12:00";
    public static String SNACK_SLOT_CLOSE = "16:00";
    public static String DINNER_SLOT_CLOSE = "19:00";

    public static String FEEDBACK_STATE = "feedbackState";

    public static String FACEBOOK_LOGIN = "facebook_login";
    public static String OFFER = "offer";
    public static String CATEGORIES = "categories";
    /**
     * A mutable int, unlike the final string keys above.
     */
    public static int MIN_ORDER = 100;
}
