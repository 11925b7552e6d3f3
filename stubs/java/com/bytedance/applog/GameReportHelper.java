// Stand-in for ByteDance AppLog's game events (com.bytedance.applog): each call is kept in
// AppLog.events ("name args") and printed.
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
        AppLog.record("onEventRegister " + method + " " + success);
    }

    public static void onEventLogin(String method, boolean success) {
        AppLog.record("onEventLogin " + method + " " + success);
    }

    public static void onEventPurchase(String orderId, String productName, String productId, int buyNum,
                                       String payType, String currency, boolean success, int amount) {
        AppLog.record("onEventPurchase " + orderId + " " + productName + " " + productId + " " + buyNum
                + " " + payType + " " + currency + " " + success + " " + amount);
    }

    public static void onEventCreateGameRole(String roleName) {
        AppLog.record("onEventCreateGameRole " + roleName);
    }

    public static void onEventUpdateLevel(int level) {
        AppLog.record("onEventUpdateLevel " + level);
    }
}
