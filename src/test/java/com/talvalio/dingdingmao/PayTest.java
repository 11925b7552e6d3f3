/*
 * Runs one successful payment. It logs in through fast registration, pays order G1, and checks the
 * order the server stored against what the game sent. It then chooses a pay type through the
 * page's JS bridge, settles the order as paid, and expects exactly one success callback and no
 * failure.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends PayUpdateExitSteps {

    // Signed order, pay page on the order url, pay type set by the page, polling -> onPaySuc.
    @Test
    public void pay() throws Exception {
        init();
        String uid = login();
        plugin.pay(order("G1"));
        WebView web = payPage();
        // The server's own order id differs from the game's "G1", which is kept in cpOrderId.
        String id = server.lastOrderId;
        JSONObject o = server.order(id);
        assertEquals("G1", o.getString("cpOrderId"));
        // The amount "6" sent by order() is stored as price "600".
        assertEquals("600", o.getString("price"));
        assertEquals(uid, o.getString("userId"));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/pay/payPage?"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("cpOrderId=" + id));
        // Closing the page after choosing alipay starts the SDK's polling; settle then marks the
        // order paid, and the polling reports it to the host.
        payPageCloses(web, "alipay");
        assertTrue(server.settle(id, true));
        waitFor(() -> hostLog("收到回调支付成功"));
        assertTrue(hostLines("收到回调支付成功").get(0).contains("\"orderId\":\"G1\""));
        assertTrue(hostLines("收到回调支付失败").isEmpty());
    }
}
