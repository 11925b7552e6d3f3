/*
 * Checks the heartbeat on the looper clock: with htSec 20 the first beat at 20 s reads one unread
 * notice and shows its marquee, a notice pushed afterwards is counted only by the next beat, and a
 * kicked session is logged out at a later beat, removing the float ball and the current user.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

@RunWith(RobolectricTestRunner.class)
public class CenterHeartbeatTest extends CenterFixture {

    // The heartbeat (every htSec, else every ht minutes) brings notices and the unread count; HF_HB_002 logs out.
    @Test
    public void heartbeat() throws Exception {
        server.config.put("htSec", "20");
        server.config.put("ht", "0");
        server.pushNotice(1, 0, "服务器将于今晚维护", "");
        init();
        phoneLogin(PHONE);
        idle(20000);
        waitFor(() -> GameService.last_NoticeUnreadNum == 1);
        waitFor(() -> NoticeMarqueeView.isShowing);
        server.pushNotice(2, 0, server.getBaseUrl() + "/logo.png", "");
        // At 30 s the second beat is not yet due, so the count must still be 1; the real sleep
        // lets work on other threads finish before the check.
        idle(10000);
        Thread.sleep(500);
        assertEquals(1, GameService.last_NoticeUnreadNum);
        // Reaches 41 s, past the second beat at 40 s.
        idle(11000);
        waitFor(() -> GameService.last_NoticeUnreadNum == 2);

        server.kick(sid());
        idle(21000);
        waitFor(() -> results().contains("7 LOGOUT SUCCESS"));
        assertFalse(FloatWindowManager.hasShowFloatView());
        assertTrue(GameService.currentUser == null);
    }
}
