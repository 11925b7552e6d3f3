// Stand-in for the game's channel framework (com.talvalio.sdk): the interface a channel plug-in implements.
package com.talvalio.sdk.plugin;

import android.content.Context;

import com.talvalio.sdk.callback.ExitListener;
import com.talvalio.sdk.callback.RealNameCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public interface PluginProtocol {

    void initApplication(Context context);

    void initActivity(Context context);

    void login(Context context);

    void accountSwitch(Context context);

    void logout();

    void uploadRole(Map roleInfo);

    void onExit(ExitListener exitListener);

    HashMap<String, Object> getLoginResult();

    HashMap<String, Object> getLoginExt();

    JSONObject getLoginData();

    void verifyRealName(RealNameCallBack realNameCallBack);

    void pay(JSONObject payInfo) throws JSONException;

    HashMap<String, Object> geyPayResult();

    boolean isLogined();

    JSONObject getPayData();

    HashMap<String, Object> getPayExt();

    void onDestory(Context context);

    void ownLogined(JSONObject params);

    void splashAction(Context context);
}
