/*
 * Checks the SDK's platform calls against the local server: what init does with the config it
 * receives, a refused init, a badly signed init, and the permission prompt during init. It also
 * covers how the OAID gets into request parameters, what login data contains, and how role reports
 * are sent. Each test starts from fresh() in @Before, and some call fresh() again so they can run
 * a second scenario.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.bytedance.applog.AppLog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.entity.InitInfo;
import standin.server.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest extends PlatformFixture {

    @Before
    public void freshModule() throws Exception {
        fresh();
    }

    // Signed init accepted, config parsed into InitInfo, host initSuc; no tracker without APK markers.
    @Test
    public void initParsesServerConfig() {
        // Server config values are set before init; afterwards they appear in static InitInfo
        // fields and in GameService.initInfo, with queOrdNum 7 becoming querySum 7.
        server.config.put("topic", "星河传说");
        server.config.put("queOrdNum", "7");
        server.config.put("ht", "3");
        server.config.put("isMustIdentifySwitch", "1");
        init();
        assertEquals("星河传说", InitInfo.sdkTopicName);
        assertEquals(7, GameService.initInfo.querySum);
        assertEquals(3, InitInfo.ht);
        assertTrue(GameService.initInfo.isMustIdentifySwitch);
        assertEquals("800012345", GameService.initInfo.kefuQQ);
        assertEquals(server.getBaseUrl() + "/buoy", GameService.initInfo.buoyCenterUrl);
        // No tracker events are recorded when the APK carries no tracker markers.
        assertTrue(AppLog.events.isEmpty());
    }

    // Server refusal -> host initFailed + data upload 2/1; a request signed with another key is refused.
    @Test
    public void initRefusedOrBadSignFails() throws Exception {
        // With the permission already granted, init goes to the server at once, and the server's
        // refusal reaches the host as an init failure.
        server.refuseInit = true;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        plugin.initActivity(activity);
        waitFor(() -> hostLog("收到回调初始化失败") && !server.uploads.isEmpty());
        JSONObject up = server.uploads.get(0);
        assertEquals("2/1", up.getString("moduleId") + "/" + up.getString("optCode"));
        // The upload reports module 2 with opt 1, the refusal status at the start of extend1, and
        // the package name in extend2.
        assertTrue(up.getString("extend1").startsWith("YHCSH_001"));
        assertEquals(app.getPackageName(), up.getString("extend2"));

        fresh();
        // A second server with app id 10001 and another key stands in for the auth server; the
        // SDK's own key no longer matches it, so the exchange ends in SIGN_ERR and init never
        // succeeds.
        SdkServer other = new SdkServer("10001", "0000000000000000");
        ApiConstants.AUTH_SERVER_URL = other.start(0) + "/user";
        try {
            plugin.initActivity(activity);
            waitFor(() -> hostLog("SIGN_ERR"));
            assertFalse(hostLog("收到回调初始化成功"));
        } finally {
            other.stop();
        }
    }

    // Without READ_PHONE_STATE the SDK asks; init goes on from onRequestPermissionsResult, denied or granted.
    @Test
    public void permissionPromptResumesInit() throws Exception {
        // Runs once with the permission denied and once with it granted, starting from fresh()
        // each time; init must succeed in both cases.
        for (int grant : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            fresh();
            ShadowLog.clear();
            plugin.initActivity(activity);
            ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.READ_PHONE_STATE, ask.requestedPermissions[0]);
            // 300 ms with no init callback shows init waits for the answer to the prompt.
            settle(300);
            assertFalse(hostLog("收到回调初始化"));
            if (grant == PackageManager.PERMISSION_GRANTED) {
                // When the answer is "granted", the shadow permission is granted first, so a later
                // permission check agrees with the result passed in.
                shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            }
            pluginActivity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{grant});
            waitFor(() -> hostLog("收到回调初始化成功"));
        }
    }

    // The MSA stand-in's OAID (from ANDROID_ID) lands in the params every request carries.
    @Test
    public void oaidReachesRequestParams() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        init();
        // The expected OAID is the name-based UUID of the ANDROID_ID bytes.
        String oaid = UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes()).toString();
        waitFor(() -> oaid.equals(PhoneInfo.oaid));
        assertEquals(oaid, ApiClient.getInstance().getBaseParam(activity).get("oaid"));
    }

    // Logout before login does nothing; after login getLoginData has channel/uid/sid/version, logout -> host 7.
    @Test
    public void loginDataThenLogout() throws Exception {
        init();
        // Logging out before any login reports nothing to the host.
        plugin.logout();
        settle(300);
        assertTrue(results().isEmpty());
        String name = fastLogin();
        JSONObject data = plugin.getLoginData();
        String sid = data.getString("sid");
        assertEquals(GameService.currentUser.getSid(), sid);
        assertEquals(server.account(name).getString("userId"), data.getString("uid"));
        // The channel value is "1@0@10001@" followed by the sid.
        assertEquals("1@0@10001@" + sid, data.getString("channel"));
        assertEquals("3.1.1", data.getString("version"));
        assertEquals("1.0.0", plugin.getLoginExt().get("channel_sdk_version"));
        assertEquals("1.0.0", plugin.getPayExt().get("channel_sdk_version"));
        logout();
        assertNull(GameService.currentUser);
    }

    // Roles are dropped before init; after init create/start/upgrade reach the server as dataType 2/1/3.
    @Test
    public void roleReportMapsDataType() throws Exception {
        // ownLogined runs before init, so the role report just below is sent before init and must
        // not reach the server.
        ownLogined("100777");
        plugin.uploadRole(role("create", "1"));
        settle(300);
        assertTrue(server.roles.isEmpty());
        init();
        plugin.uploadRole(role("create", "1"));
        plugin.uploadRole(role("start", "1"));
        plugin.uploadRole(role("upgrade", "2"));
        // The three reports after init are sent in parallel, so the test waits until the server
        // holds all three.
        waitFor(() -> server.roles.size() == 3);
        List<String> got = new ArrayList<String>();
        for (JSONObject r : server.roles) {
            got.add(r.getString("dataType") + ":" + r.getString("roleLevel") + ":" + r.getString("userId")
                    + ":" + r.getString("zoneName"));
        }
        // containsAll ignores order. create maps to dataType 2, start to 1 and upgrade to 3, each
        // with the sent level, the logged-in user id 100777 and the zone name.
        assertTrue(got.toString(), got.containsAll(java.util.Arrays.asList("2:1:100777:一区", "1:1:100777:一区", "3:2:100777:一区")));
    }
}
