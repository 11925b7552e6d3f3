// Stand-in for the game's channel framework (com.talvalio.sdk): receives the plug-in's login
// results. Each one is kept as "code msg" in results and printed.
package com.talvalio.sdk.manager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelSdkManager {

    private static final ChannelSdkManager INSTANCE = new ChannelSdkManager();

    public final List<String> results = new CopyOnWriteArrayList<>();

    public static ChannelSdkManager getInstance() {
        return INSTANCE;
    }

    public void onChannelLogined(int code, String msg, Object data) {
        results.add(code + " " + msg);
        System.out.println("ChannelSdkManager.onChannelLogined " + code + " " + msg + " " + data);
    }
}
