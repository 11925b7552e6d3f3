/*
 * Builds the form for creating an order. It holds fifteen fields copied from the pay params and
 * the channel arguments, with each null turned into "", plus a sign computed over eight of them
 * and the app key.
 */
package jy.sdk.common.api;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.shell.proxy.JyPayParams;

/**
 * Builds the signed order-creation form.
 */
public class OrderSignReq {

    /**
     * The sign is md5("appId=&cpOrderId=&jyUid=&price=&productName=&roleId=&serverId=&time=||appKey")
     * over the values as sent (null sent and signed as ""). price is in fen, time in seconds.
     */
    public static Map<String, String> buildParam(Activity activity, JyPayParams params,
                                                 String appId, String appKey,
                                                 String channelInfo, String channelVersion) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", v(appId));
        map.put("cpOrderId", v(params.getOrderId()));
        map.put("jyUid", v(params.getJyUid()));
        // v() turns numeric getters such as price into decimal text.
        map.put("price", v(params.getTotalPrice()));
        map.put("productName", v(params.getProductName()));
        map.put("productId", v(params.getProductId()));
        map.put("roleId", v(params.getRoleId()));
        map.put("roleName", v(params.getRoleName()));
        map.put("serverId", v(params.getServerId()));
        map.put("serverName", v(params.getServerName()));
        map.put("extension", v(params.getExtension()));
        map.put("callbackUrl", v(params.getCallBackUrl()));
        // Integer division drops the remainder, so 12999 becomes 12.
        map.put("time", v(params.getTime() / 1000));
        map.put("channelInfo", v(channelInfo));
        map.put("channelVersion", v(channelVersion));

        // The signed string reads its values back from the map, so it uses the same ""
        // substitutions as the form. Fields outside these eight are not covered by the sign.
        // Changing a signed value after this point would make the sign stale.
        String str = "appId=" + map.get("appId") + "&cpOrderId=" + map.get("cpOrderId")
                + "&jyUid=" + map.get("jyUid") + "&price=" + map.get("price")
                + "&productName=" + map.get("productName") + "&roleId=" + map.get("roleId")
                + "&serverId=" + map.get("serverId") + "&time=" + map.get("time")
                + "||" + appKey;
        map.put("sign", MD5Provider.md5string(str));
        return map;
    }

    private static String v(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
