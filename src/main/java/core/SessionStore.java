/*
 * Keeps the session and payment state as typed accessors over one private SharedPreferences file.
 * String getters answer "" for a key never set, and the account type answers 0. Every setter
 * commits synchronously, so a read right after a write sees the new value, and clear wipes every
 * key at once.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

// the signed-in session and the payment in progress, in the app's SharedPreferences
public class SessionStore {
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String USER_ID = "userId";
    private static final String ACCOUNT_TYPE = "accountType";
    private static final String USER_EMAIL = "userEmail";
    private static final String SESSION_ID = "sessionId";
    private static final String PAYMENT_INFO = "paymentInfo";
    private static final String PURCHASE_PAYLOAD = "purchasePayload";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app; every accessor reopens it by name, and the
        // platform returns the same cached instance.
        return context.getSharedPreferences("gamesdk_session", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // Storing null through putString removes the key, so this still returns "" and never null.
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        // commit blocks until the write reaches disk, unlike apply, so callers on the main thread
        // pay the I/O cost.
        prefs(context).edit().putString(key, value).commit();
    }

    public static String getAccessToken(Context context) {
        return get(context, ACCESS_TOKEN);
    }

    public static void setAccessToken(Context context, String value) {
        set(context, ACCESS_TOKEN, value);
    }

    public static String getUserId(Context context) {
        return get(context, USER_ID);
    }

    public static void setUserId(Context context, String value) {
        set(context, USER_ID, value);
    }

    public static int getAccountType(Context context) {
        // 0 means no account is stored; a guest is ErrorCode.ACCOUNT_TYPE_GUEST, which is 1.
        return prefs(context).getInt(ACCOUNT_TYPE, 0);
    }

    public static void setAccountType(Context context, int value) {
        prefs(context).edit().putInt(ACCOUNT_TYPE, value).commit();
    }

    public static String getUserEmail(Context context) {
        return get(context, USER_EMAIL);
    }

    public static void setUserEmail(Context context, String value) {
        set(context, USER_EMAIL, value);
    }

    public static String getSessionId(Context context) {
        return get(context, SESSION_ID);
    }

    public static void setSessionId(Context context, String value) {
        set(context, SESSION_ID, value);
    }

    public static String getPaymentInfo(Context context) {
        return get(context, PAYMENT_INFO);
    }

    public static void setPaymentInfo(Context context, String value) {
        set(context, PAYMENT_INFO, value);
    }

    public static String getPurchasePayload(Context context) {
        return get(context, PURCHASE_PAYLOAD);
    }

    public static void setPurchasePayload(Context context, String value) {
        set(context, PURCHASE_PAYLOAD, value);
    }

    public static void clear(Context context) {
        // Removes the session, the payment info and the purchase payload together.
        prefs(context).edit().clear().commit();
    }
}
