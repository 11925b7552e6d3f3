// Stand-in for ByteDance AppLog (com.bytedance.applog): makes the device/install ids on a worker
// thread after init and keeps every call in events ("name args"), also printed.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {

    /**
     * Unlike the real AppLog, which reports events to its servers, this stub sends nothing
     * anywhere; tests read this list instead.
     */
    public static final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * ssid, did and iid, published together once made.
     */
    private static volatile String[] ids = new String[3];
    private static volatile String aid, clientUdid, openUdid, udid, userUniqueId;
    private static volatile ILogger logger;

    static void record(String event) {
        events.add(event);
        System.out.println("AppLog " + event);
        ILogger l = logger;
        if (l != null) {
            l.log(event, null);
        }
    }

    private static String hash(String s) {
        return Long.toString(UUID.nameUUIDFromBytes(s.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }

    public static void init(Context context, final InitConfig config) {
        logger = config.logger;
        aid = config.appId;
        record("init " + config.appId + " " + config.channel);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uuid = UUID.randomUUID().toString();
                clientUdid = uuid;
                openUdid = uuid.replace("-", "").substring(0, 16);
                udid = hash("udid" + uuid);
                ids = new String[]{UUID.nameUUIDFromBytes((config.appId + uuid).getBytes()).toString(),
                        hash(config.appId + "did" + uuid), hash(config.appId + "iid" + uuid)};
            }
        }).start();
    }

    public static String getSsid() {
        return ids[0];
    }

    public static String getDid() {
        return ids[1];
    }

    public static String getIid() {
        return ids[2];
    }

    public static String getAid() {
        return aid;
    }

    /**
     * No A/B test configuration is ever fetched, so there is no version.
     */
    public static String getAbSdkVersion() {
        return null;
    }

    public static String getClientUdid() {
        return clientUdid;
    }

    public static String getOpenUdid() {
        return openUdid;
    }

    public static String getUdid() {
        return udid;
    }

    /**
     * The server-side user id; nothing here assigns one.
     */
    public static String getUserID() {
        return null;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        record("setUserUniqueID " + id);
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getName());
    }

    public static void onEventV3(String event, JSONObject params) {
        record("onEventV3 " + event + " " + params);
    }
}
