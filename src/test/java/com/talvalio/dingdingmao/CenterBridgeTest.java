package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import jy.sdk.gamesdk.SdkApi;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.db.ApkAdDbUtils;

@RunWith(RobolectricTestRunner.class)
public class CenterBridgeTest extends CenterFixture {

    private static final String PKG = "com.example.dragon";

    // Job 15: the account centre's JS bridge: role info, auto-login switch, clipboard, toast, QQ, app download/install/open, logout.
    @Test
    public void accountCentreBridge() throws Exception {
        org.robolectric.Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class,
                app.getPackageName() + ".com.liulishuo.okdownload");
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getExternalFilesDir("upload"), 1000, 1000, 1000);
        server.offerApp("dragon", PKG, 3, new byte[8192]);
        init();
        phoneLogin(PHONE);
        role("S2 凤鸣");
        AccountActivity center = openCenter();
        AccountActivity js = (AccountActivity) web(center.getWindow().getDecorView()).getJavascriptInterface("android");
        JSONObject r = new JSONObject(js.getRoleInfo());
        assertEquals("7|S2 凤鸣|r1|剑客", r.getString("serverId") + "|" + r.getString("serverName") + "|"
                + r.getString("roleId") + "|" + r.getString("roleName"));
        assertEquals(2, js.loginType());
        js.autoLogin(true);
        assertEquals(1, js.loginType());
        js.autoLogin(false);
        assertEquals(2, js.loginType());
        js.clipboard("GIFT-2024");
        assertEquals("GIFT-2024", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        js.toast("已复制");
        assertEquals("已复制", toast());
        js.serviceQQ("");
        assertEquals("配置的QQ号为空", toast());
        js.serviceQQ("800012345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345&version=1", lastStarted().getDataString());
        js.spreadApp(server.getBaseUrl() + "/download/dragon");
        assertEquals("链接不是以apk结尾", toast());

        assertFalse(js.checkLocalApp(PKG));
        js.installApp(new JSONObject().put("url", server.getBaseUrl() + "/download/dragon.apk")
                .put("packageName", PKG).put("versionCode", 3).toString());
        waitFor(() -> ApkAdDbUtils.getInstance().queryAll().size() == 1);
        assertTrue(upload(2) && upload(4));
        install();
        SdkApi.getInstance().initInApplication(app);
        waitFor(() -> upload(7));
        assertTrue(ApkAdDbUtils.getInstance().queryAll().isEmpty());
        assertTrue(js.checkLocalApp(PKG));
        lastStarted();
        js.openApp(PKG);
        assertEquals(PKG, lastStarted().getComponent().getPackageName());
        waitFor(() -> upload(8));

        js.logout(true);
        waitFor(() -> results().contains("7 LOGOUT SUCCESS"));
        assertTrue(center.isFinishing());
    }

    private boolean upload(int optCode) {
        for (JSONObject u : new ArrayList<JSONObject>(server.uploads)) {
            if (u.optInt("moduleId") == 1 && u.optInt("optCode") == optCode && PKG.equals(u.optString("extend1"))) {
                return true;
            }
        }
        return false;
    }

    private void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    private Intent lastStarted() {
        Intent last = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    private static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
