// Stand-in for the game's channel framework (com.talvalio.sdk): the channel configuration (JSON)
// the host hands to the plug-in.
package com.talvalio.sdk.config;

import org.json.JSONException;
import org.json.JSONObject;

public class Configurationer {

    private static Configurationer channelConf = new Configurationer(new JSONObject());

    private final JSONObject conf;

    public Configurationer(JSONObject conf) {
        this.conf = conf;
    }

    public static void setChannelConf(JSONObject conf) {
        channelConf = new Configurationer(conf);
    }

    public static Configurationer getChannelConf() {
        return channelConf;
    }

    /**
     * Throws JSONException for a key the configuration does not have.
     */
    public Object getValue(String key) throws JSONException {
        return conf.get(key);
    }
}
