// Stand-in for Reyun's tracking SDK (com.reyun.tracking.sdk): keeps every call in events
// ("name args") and prints it. The device id is derived from ANDROID_ID and the package name.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.provider.Settings;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracking {

    /**
     * Unlike the real SDK, nothing is reported to a server here; tests read this list instead.
     */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static volatile String deviceId;

    private static void record(String event) {
        events.add(event);
        System.out.println("Tracking " + event);
    }

    public static void initWithKeyAndChannelId(Application application, InitParameters parameters) {
        String androidId = Settings.Secure.getString(application.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceId = UUID.nameUUIDFromBytes((androidId + application.getPackageName()).getBytes()).toString();
        record("init " + parameters.appKey + " " + parameters.channelId);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness " + accountId);
    }

    public static void setOrder(String orderId, String currency, float amount) {
        record("setOrder " + orderId + " " + currency + " " + amount);
    }

    public static void setPayment(String orderId, String payType, String currency, float amount) {
        record("setPayment " + orderId + " " + payType + " " + currency + " " + amount);
    }

    public static void setAppDuration(long duration) {
        record("setAppDuration " + duration);
    }

    public static void exitSdk() {
        record("exitSdk");
    }
}
