/*
 * Static wrappers that read and write one private SharedPreferences file for strings, longs, ints
 * and booleans, along with public key constants for callers to pass in. Every method is
 * synchronized on the class, and every setter uses commit, which writes to disk before returning.
 */
package jy.sdk.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    /**
     * Every method opens this same file with MODE_PRIVATE, so all keys share one namespace.
     */
    private final static String SHARE_INFO = "jy_sdk_data";
    public static final String LAST_USER_NAME = "last_user_name";
    public static final String LAST_USER_PASS = "last_user_pass";

    public static final String LAST_SID = "last_sid";
    public static final String LAST_SID_USERNAME = "last_sid_username";

    public static final String AUTO_LOGIN_CHECK = "auto_login_check";
    public static final String USER_ALLOW_AGREEMENT_STATUS = "user_allow_agreement_status";
    public static final String USE_APP_TOKEN = "use_app_token";

    /**
     * Only this setter returns commit's result, which is true when the value reached storage.
     * Passing a null value removes the key.
     */
    public static synchronized boolean setString(Context context, String key, String value) {
        SharedPreferences infoPrefs = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = infoPrefs.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * Returns defValue when the key is absent; a key stored with a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public static synchronized String getString(Context context, String key, String defValue) {
        SharedPreferences infoPrefs = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        return infoPrefs.getString(key, defValue);
    }

    /**
     * Defaults to the empty string, so callers cannot tell a missing key from a stored "".
     */
    public static synchronized String getString(Context context, String key) {
        SharedPreferences infoPrefs = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        return infoPrefs.getString(key, "");
    }

    /**
     * commit blocks the calling thread on the disk write, and its result is dropped here, so a
     * failed write goes unnoticed.
     */
    public static synchronized void setLong(Context context, String key, long value) {
        SharedPreferences infoPrefs = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = infoPrefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static synchronized long getLong(Context context, String key, long defValue) {
        SharedPreferences infoPrefs = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        return infoPrefs.getLong(key, defValue);
    }

    public static synchronized void setInt(Context context, String key, int value) {
        SharedPreferences infoPrefs = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = infoPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static synchronized int getInt(Context context, String key, int defValue) {
        SharedPreferences infoPrefs = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        return infoPrefs.getInt(key, defValue);
    }

    public static synchronized void setBoolean(Context context, String key, boolean value) {
        SharedPreferences infoPrefs = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = infoPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static synchronized boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences infoPrefs = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        return infoPrefs.getBoolean(key, defValue);
    }

    /**
     * Defaults to false when the key was never set.
     */
    public static synchronized boolean getBoolean(Context context, String key) {
        SharedPreferences infoPrefs = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
        return infoPrefs.getBoolean(key, false);
    }
}
