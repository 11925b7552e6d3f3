/*
 * Reads the application's meta-data bundle and package info through PackageManager. Every lookup
 * failure becomes a logged fallback (null meta-data, 0 or "") instead of an exception. The typed
 * getters share getMeta, which fetches the bundle again on each call.
 */
package jy.sdk.common.utils.misc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Application meta-data and version of the app.
 */
public class ManifestUtil {

    /**
     * 0 when missing or not a number.
     */
    public static int getMetaInt(Context context, String key) {
        Object v = getMeta(context, key);
        // A value stored as a number arrives as a Number and is truncated, so 3.7 gives 3.
        // Anything else is parsed from its trimmed text, so " 42 " gives 42. A missing value
        // becomes the text "null", which fails to parse and gives 0.
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "" when missing.
     */
    public static String getMetaString(Context context, String key) {
        Object v = getMeta(context, key);
        return v == null ? "" : String.valueOf(v);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static Object getMeta(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // An app with no meta-data at all has a null bundle, which is treated the same as a
            // missing key.
            return meta == null ? null : meta.get(key);
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            return null;
        }
    }
}
