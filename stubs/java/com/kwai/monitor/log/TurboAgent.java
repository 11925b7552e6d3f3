// Stand-in for Kuaishou's KwaiMonitor (com.kwai.monitor.log): keeps every call in events
// ("name args") and prints it.
package com.kwai.monitor.log;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TurboAgent {

    /**
     * Unlike the real SDK, nothing is reported to a server here; tests read this list instead.
     */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static void record(String event) {
        events.add(event);
        System.out.println("TurboAgent " + event);
    }

    public static void init(TurboConfig config) {
        record("init " + config.appId + " " + config.appName + " " + config.appChannel + " "
                + config.enableDebug + " " + config.context.getPackageName());
    }

    public static void onRegister() {
        record("onRegister");
    }

    public static void onPay(int amount) {
        record("onPay " + amount);
    }

    public static void onOrderPayed(int amount) {
        record("onOrderPayed " + amount);
    }

    public static void onGameCreateRole(String roleName) {
        record("onGameCreateRole " + roleName);
    }

    public static void onGameUpgradeRole(int level) {
        record("onGameUpgradeRole " + level);
    }

    public static void onPageResume(Activity activity) {
        record("onPageResume " + activity.getClass().getName());
    }

    public static void onPagePause(Activity activity) {
        record("onPagePause " + activity.getClass().getName());
    }
}
