// Stand-in for the game's channel framework (com.talvalio.sdk): receives the plug-in's other
// results (e.g. logout). Each one is kept as "code msg" in results and printed.
package com.talvalio.sdk.wrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChannelListenerContainer {

    private static final ChannelListenerContainer INSTANCE = new ChannelListenerContainer();

    public final List<String> results = new CopyOnWriteArrayList<>();

    public static ChannelListenerContainer getInstance() {
        return INSTANCE;
    }

    public void onResult(int code, String msg, Object data) {
        results.add(code + " " + msg);
        System.out.println("ChannelListenerContainer.onResult " + code + " " + msg + " " + data);
    }
}
