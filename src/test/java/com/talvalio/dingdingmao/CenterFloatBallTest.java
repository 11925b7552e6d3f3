/*
 * Checks the float ball: its window calls before any ball exists, a half-hidden ball restored by a
 * first tap and opened to the account centre by a second, and an unread dot and tips driven by
 * heartbeat notices and cleared through the centre's JavaScript bridge.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.floatview.FloatLayout;
import jy.sdk.gamesdk.floatview.FloatWindowManager;

@RunWith(RobolectricTestRunner.class)
public class CenterFloatBallTest extends CenterFixture {

    // A tap on the ball (the first only brings a half-hidden ball back) opens the account centre; dot and tips follow unread notices; the ball's window calls before login.
    @Test
    public void floatBall() throws Exception {
        // One-second heartbeat, so the 61 s advance below is sure to include a beat.
        server.config.put("htSec", "1");
        server.config.put("ht", "1");
        // before any ball: removing it, a first one on the application context, hiding it once removed
        FloatWindowManager.removeFloatWindowManager();
        FloatWindowManager.createFloatWindow(app);
        idle();
        FloatWindowManager.removeFloatWindowManager();
        idle();
        FloatWindowManager.hide();
        init();
        phoneLogin(PHONE);
        FloatLayout ball = windowView(FloatLayout.class);
        ImageView icon = ball.findViewById(id("float_id"));
        // Alpha 100 is the half-hidden ball; the first tap only raises it to 255 and starts no
        // activity.
        waitFor(() -> icon.getImageAlpha() == 100);
        tap(ball);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertEquals(255, icon.getImageAlpha());
        tap(ball);
        AccountActivity center = next(activity, AccountActivity.class);
        String url = center.getIntent().getStringExtra("url");
        assertTrue(url.startsWith(server.getBaseUrl() + "/buoy?"));
        // A ball tap opens the centre with the session token and indexType 0.
        assertTrue(url.contains("token=" + sid() + "&") && url.contains("&indexType=0&"));

        TextView dot = ball.findViewById(id("jy_float_dot"));
        TextView tips = ball.findViewById(id("jy_float_tips"));
        server.pushNotice(1, 0, "周末双倍经验", "");
        server.pushNotice(1, 0, "新服开启", "");
        // Advancing past a minute lets a heartbeat fetch both notices; the tips show with a dot
        // count of 2, then hide while the dot stays.
        idle(61000);
        waitFor(() -> tips.getVisibility() == View.VISIBLE);
        assertEquals("2", dot.getText().toString());
        waitFor(() -> tips.getVisibility() == View.GONE && dot.getVisibility() == View.VISIBLE);
        ((AccountActivity) web(center.getWindow().getDecorView()).getJavascriptInterface("android")).showFloatNewMsg(0);
        waitFor(() -> dot.getVisibility() == View.GONE);
    }
}
