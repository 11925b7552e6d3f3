/*
 * Walks, within one test, through the rules under which a payment fails or moves elsewhere. These
 * are paying before login, closing the page without a pay type, the polling limit, a failure
 * settled by the server, and the swi cashier in the page and then in a browser. The last is a
 * server that no longer knows the order. Each step counts the host's failure callbacks by log
 * prefix, so the steps rely on the running totals of the steps before them.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

import jy.sdk.common.utils.misc.ManifestUtil;
import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest extends PayUpdateExitSteps {

    // Rules: no login, no pay type, poll limit, failed pay, swi cashier and its fallback, refused order.
    @Test
    public void payRules() throws Exception {
        // queOrdNum 2 limits the result polling; with it the G2 failure must arrive between 3 and
        // 7.5 s after the page closes.
        server.config.put("queOrdNum", "2");
        init();
        // Paying before login produces only the "not logged in" toast: no order on the server and
        // no pay callback to the host.
        plugin.pay(order("G0"));
        waitFor(() -> "未登录成功，停止支付!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.lastOrderId);
        assertTrue(hostLines("收到回调支付").isEmpty());
        login();

        plugin.pay(order("G1"));
        // Closing with no pay type chosen is reported to the host as a cancelled payment.
        payPageCloses(payPage(), null);
        waitFor(() -> hostLines("收到回调支付失败").size() == 1);
        assertTrue(hostLines("收到回调支付失败").get(0).contains("取消支付"));

        plugin.pay(order("G2"));
        payPageCloses(payPage(), "wxpay");
        long closed = SystemClock.uptimeMillis();
        waitFor(() -> hostLines("收到回调支付失败").size() == 2);
        long polled = SystemClock.uptimeMillis() - closed;
        // The window measures the G2 polling against the uptime clock from the moment the page
        // closed.
        assertTrue("polled for " + polled, polled >= 3000 && polled < 7500);

        plugin.pay(order("G3"));
        payPageCloses(payPage(), "alipay");
        // Here the server settles the order as failed, and the host's third failure line names G3.
        server.settle(server.lastOrderId, false);
        waitFor(() -> hostLines("收到回调支付失败").size() == 3);
        assertTrue(hostLines("收到回调支付失败").get(2).contains("G3"));

        // With swi set and no browser installed, the cashier loads inside the pay page, with the
        // server's last order id as cpOrderId.
        server.swi = true;
        plugin.pay(order("G4"));
        assertTrue(shadowOf(payPage()).getLastLoadedUrl().contains("cpOrderId=" + server.lastOrderId));
        // A browser activity that handles VIEW of http links is registered; after that, G5 goes
        // out as an ACTION_VIEW intent to the server's /pay/cashier with cpOrderId G5.
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        plugin.pay(order("G5"));
        awaitStart();
        Intent cashier = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, cashier.getAction());
        assertTrue(cashier.getDataString().startsWith(server.getBaseUrl() + "/pay/cashier?"));
        assertEquals("G5", cashier.getData().getQueryParameter("cpOrderId"));

        int failures = hostLines("收到回调支付失败").size();
        // A new server is started on the same port, so the SDK reaches it with none of the earlier
        // state.
        int port = URI.create(server.getBaseUrl()).getPort();
        server.stop();
        server = new SdkServer(ManifestUtil.getMetaInt(app, "jy_app_id") + "", ManifestUtil.getMetaString(app, "jy_appkey"));
        server.start(port);
        plugin.pay(order("G6"));
        waitFor(() -> hostLines("收到回调支付失败").size() == failures + 1);
        assertTrue(hostLines("收到回调支付失败").get(failures).contains("status:2"));
        // That server refuses the pay: the host gets one more failure containing status:2, and no
        // order is stored.
        assertNull(server.lastOrderId);
    }
}
