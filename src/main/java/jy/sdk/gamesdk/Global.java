/*
 * Process-wide SDK settings: fixed version strings and log tag, plus the app id and key that
 * getInitData fills from the manifest.
 */
package jy.sdk.gamesdk;

public class Global {

    public static final String SDK_VERSION = "3.1.1";
    public static final String SDK_VERSION_INNER = SDK_VERSION + ".0.4";

    public static int GAME_ORITATION = 3;
    public static String APP_ID = "";
    public static String APP_KEY = "";
    public static final String TAG = "jy_sdk";
    public static final String SD_DIR = "jy_info";

}
