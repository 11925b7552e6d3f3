/*
 * Gathers device identifiers for request payloads. Brand, model and the MSA ids are statics shared
 * process-wide, and the setters replace the ids for every later reader. Each getInstance call
 * builds a fresh object that reads the Wi-Fi MAC, the device id when READ_PHONE_STATE is granted,
 * a stored device UUID and the Android id. Failures of the MAC and device-id lookups are logged
 * and leave those fields as "".
 */
package jy.sdk.common.utils.misc;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device info sent with requests. getInstance reads it anew on each call, so a permission granted
 * later is seen; the ids that must stay stable are kept outside the instance.
 */
public class PhoneInfo {

    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;
    /** MSA ids, "" until MdidSdk reports them. */
    public static String oaid = "";
    public static String vaid = "";
    public static String aaid = "";

    /** Random per process. */
    private static final String PROCESS_UUID = UUID.randomUUID().toString();

    public String mac = "";
    public String IMEI = "";
    public String uuidstr = PROCESS_UUID;
    /** Kept in SharedPreferences, so it survives restarts. */
    public String device_UUID;
    public String android_Id;
    public int androidLevel = Build.VERSION.SDK_INT;
    public String androidVersion = Build.VERSION.RELEASE;

    public static PhoneInfo getInstance(Context context) {
        return new PhoneInfo(context.getApplicationContext());
    }

    public static void setOaid(String id) {
        oaid = id;
    }

    public static void setVaid(String id) {
        vaid = id;
    }

    public static void setAaid(String id) {
        aaid = id;
    }

    private PhoneInfo(Context context) {
        try {
            // A missing service, a null result or any other failure here leaves mac as "".
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
            FLogger.w("jy_sdk", "mac: " + e);
        }
        try {
            // The device id is read only after the grant check, because the call requires
            // READ_PHONE_STATE. Without the grant, IMEI stays "".
            if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(),
                    Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                String id = ((TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE)).getDeviceId();
                IMEI = id == null ? "" : id;
            }
        } catch (Exception e) {
            FLogger.w("jy_sdk", "imei: " + e);
        }
        SharedPreferences sp = context.getSharedPreferences("jy_phone_info", Context.MODE_PRIVATE);
        device_UUID = sp.getString("device_uuid", null);
        // The first run in a fresh install generates and stores a UUID. commit blocks until the
        // value is written, so later instances and restarts read the same value.
        if (device_UUID == null) {
            device_UUID = UUID.randomUUID().toString();
            sp.edit().putString("device_uuid", device_UUID).commit();
        }
        String aid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null from Settings becomes "", so the field is never null.
        android_Id = aid == null ? "" : aid;
    }
}
