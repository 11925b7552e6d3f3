/*
 * Robolectric tests that check what the SDK shell passes on to three tracker SDKs (AppLog,
 * TurboAgent and Tracking). The tracker classes in this build append each call as a "name args"
 * string to a static events list. MarkedApp, the application every test here runs under, writes a
 * zip holding the tracker markers and a Hume channel entry, and points sourceDir at it before
 * JyApplication starts. Each test then drives the plug-in, its activity hooks or the welcome
 * screen and asserts on those strings, polling with waitFor where the events arrive later.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bytedance.applog.AppLog;
import com.kwai.monitor.log.TurboAgent;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.ui.PayFragment;
import jy.sdk.shell.JyApplication;
import jy.sdk.shell.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = PlatformTrackersTest.MarkedApp.class)
public class PlatformTrackersTest extends PlatformFixture {

    public static class MarkedApp extends JyApplication {
        @Override
        public void onCreate() {
            try {
                File apk = new File(getCacheDir(), "marked.apk");
                try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                    // Every entry is empty, because only the names are read. The first test
                    // expects their trailing parts back: 556677 and tt01 in AppLog's init, 889900,
                    // xingyun and ks02 in TurboAgent's, rk3f9a and ry05 in Tracking's, and h77 in
                    // the channel.
                    for (String e : new String[]{"META-INF/jytoutiao_xingyun_tt01_556677", "META-INF/jykuaishou_xingyun_ks02_889900",
                            "META-INF/jyrykey_rk3f9a", "META-INF/jyrychannel_ry05", "META-INF/humechannel_h77", "classes.dex"}) {
                        zip.putNextEntry(new ZipEntry(e));
                        zip.closeEntry();
                    }
                }
                // HumeSDK.getChannel opens applicationInfo.sourceDir, so pointing it at the zip
                // makes the humechannel_h77 entry visible to it.
                getApplicationInfo().sourceDir = apk.getPath();
                fresh();
            } catch (Exception e) {
                // A failure to write the zip stops app creation rather than letting the tests run
                // with an unmarked apk.
                throw new IllegalStateException(e);
            }
            // Called only after the zip is written and sourceDir is set, so JyApplication's own
            // startup already sees the marked apk.
            super.onCreate();
        }
    }

    // Markers start AppLog/TurboAgent/Tracking with their values, Hume channel mapped by the server, resume/pause forwarded.
    @Test
    public void markersStartTrackersAndMapChannel() {
        init();
        // h77 is the suffix of the humechannel_ entry in MarkedApp's zip.
        assertEquals("tt_h77", INFChannel.getChannel(activity));
        assertTrue(AppLog.events.contains("init 556677 tt01"));
        // TurboAgent records appId, appName, appChannel, enableDebug and the package name, so
        // startsWith leaves the last two unchecked.
        assertTrue(TurboAgent.events.get(0).startsWith("init 889900 xingyun ks02 "));
        assertTrue(Tracking.events.contains("init rk3f9a ry05"));
        // The plug-in hooks are called directly, and the trackers name the page by the class of
        // the context they get, hence the host activity's name below.
        pluginActivity.onResume();
        pluginActivity.onPause();
        String page = activity.getClass().getName();
        assertTrue(AppLog.events.containsAll(List.of("onResume " + page, "onPause " + page)));
        assertTrue(TurboAgent.events.containsAll(List.of("onPageResume " + page, "onPagePause " + page)));
    }

    // Register/login (account ids), role and purchase events reach the trackers; onDestroy reports duration, stops float and heartbeat.
    @Test
    public void loginRolesAndDestroyReachTrackers() throws Exception {
        server.config.put("advUseAccountSwitch", "1");
        init();
        String uid = server.account(fastLogin()).getString("userId");
        // Registration, login and the account id arrive some time after fastLogin, so they are
        // polled for; every tracker must show all of them.
        waitFor(() -> AppLog.events.containsAll(List.of("onEventRegister register true", "onEventLogin loginSucc true",
                "setUserUniqueID " + uid)) && TurboAgent.events.contains("onRegister")
                && Tracking.events.containsAll(List.of("setRegisterWithAccountID " + uid, "setLoginSuccessBusiness " + uid)));

        ownLogined(uid);
        plugin.uploadRole(role("create", "1"));
        plugin.uploadRole(role("upgrade", "2"));
        // Both uploads must reach the server before the tracker events are checked.
        waitFor(() -> server.roles.size() == 2);
        assertTrue(AppLog.events.containsAll(List.of("onEventCreateGameRole 阿强", "onEventUpdateLevel 2")));
        assertTrue(AppLog.events.stream().anyMatch(e -> e.startsWith("onEventV3 roleInfo") && e.contains("\"serverName\":\"一区\"")));
        assertTrue(TurboAgent.events.containsAll(List.of("onGameCreateRole 阿强", "onGameUpgradeRole 2")));

        // amount is the string '6'. The expected events show it as the int 6 with a buy count of 1
        // for AppLog and TurboAgent, and as the float 6.0 for Tracking.
        plugin.pay(new JSONObject("{role_id:r9,role_name:阿强,product_id:p1,product_name:月卡,amount:'6',server_id:s1,"
                + "server_name:一区,notify_url:'http://game/notify',extend:x,order:'cp-1'}"));
        PayFragment page = fragment(started(PayActivity.class), PayFragment.class);
        String order = server.lastOrderId;
        // The order is settled as paid before the pay page closes, and alipay is set so it shows
        // up as the pay type in AppLog's and Tracking's events.
        server.settle(order, true);
        page.setPayType("alipay");
        page.closeWebView();
        waitFor(() -> hostLog("收到回调支付成功") && AppLog.events.contains("onEventPurchase " + order + " 月卡 p1 1 alipay CNY true 6")
                && TurboAgent.events.containsAll(List.of("onPay 6", "onOrderPayed 6")) && Tracking.events.containsAll(
                List.of("setOrder " + order + " CNY 6.0", "setPayment " + order + " alipay CNY 6.0")));

        // The session id is taken before onDestroy so the server can kick it afterwards.
        String sid = sid();
        assertTrue(FloatWindowManager.hasShowFloatView());
        pluginActivity.onDestroy();
        // setAppDuration must be the second-to-last Tracking event and exitSdk the last; the
        // duration is only checked to be digits.
        assertTrue(Tracking.events.get(Tracking.events.size() - 2).matches("setAppDuration \\d+"));
        assertEquals("exitSdk", Tracking.events.get(Tracking.events.size() - 1));
        assertFalse(FloatWindowManager.hasShowFloatView());
        server.kick(sid);
        // After 360000 ms (six minutes) plus 1500 ms, results() must still be empty, showing that
        // nothing noticed the kicked session.
        idle(360000);
        settle(1500);
        assertTrue(results().isEmpty());
    }

    // The welcome screen's resume/pause reach the trackers through Jy.getProxy(); it starts jy_game_activity.
    @Test
    public void welcomeScreenForwardsAndStartsGame() {
        // setup() creates, starts and resumes the activity, which gives the onResume events;
        // pause() adds the onPause ones.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.pause();
        String page = WelcomeActivity.class.getName();
        assertTrue(AppLog.events.containsAll(List.of("onResume " + page, "onPause " + page)));
        assertTrue(TurboAgent.events.containsAll(List.of("onPageResume " + page, "onPagePause " + page)));
        // The welcome screen must have started the game activity and must be finishing itself.
        assertEquals("com.talvalio.example.GameActivity",
                shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
    }
}
