/*
 * Checks the mandatory real-name gate: with isMustIdentifySwitch on, a phone login opens the
 * account centre on the identify page instead of finishing; tapping the root shows a toast and
 * leaves the page open, and no login result or float ball appears until the bridge reports
 * identifySuccess and then goLoginSucc. closeWebView then finishes the page.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.floatview.FloatWindowManager;

@RunWith(RobolectricTestRunner.class)
public class CenterRealNameTest extends CenterFixture {

    // RNTRNAME_03 holds the login on the identify page (not closable) until identifySuccess + goLoginSucc.
    @Test
    public void realNameGate() throws Exception {
        server.config.put("isMustIdentifySwitch", "1");
        // Set to 0 with the gate; with it the root tap below leaves the page open.
        server.config.put("isAllowKeyBackBuoy", "0");
        init();
        startPhoneLogin(PHONE);
        AccountActivity page = started(AccountActivity.class);
        ShadowWebView web = web(page.getWindow().getDecorView());
        assertTrue(web.getLastLoadedUrl().startsWith(server.getBaseUrl() + "/buoy?"));
        assertTrue(web.getLastLoadedUrl().contains("&indexType=" + InitInfo.OPENBUOY_INDEX_IDENTIFY + "&"));
        page.findViewById(id("root_keyboard")).performClick();
        waitFor(() -> "请先完成实名认证".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertTrue(logins().isEmpty());
        assertFalse(FloatWindowManager.hasShowFloatView());

        // The page's JavaScript interface, called here as the identify page would call it.
        AccountActivity bridge = (AccountActivity) web.getJavascriptInterface("android");
        bridge.identifySuccess();
        bridge.goLoginSucc();
        waitFor(() -> !logins().isEmpty());
        assertEquals("[1 login success]", logins().toString());
        // After login the reloaded centre URL carries the new session token.
        assertTrue(web.getLastLoadedUrl().contains("token=" + sid() + "&"));
        assertTrue(FloatWindowManager.hasShowFloatView());
        bridge.closeWebView();
        assertTrue(page.isFinishing());
    }
}
