/*
 * Exercises the account centre's web page under Robolectric: which links stay in the web view,
 * each method of its "android" JavaScript bridge, the page's image picker and a logout. The app
 * download path runs end to end. The fixture's server offers an 8192-byte package, installApp
 * records it in ApkAdDbUtils, and a shadow install plus initInApplication clears that record. Each
 * step has to leave a matching report among the server's uploads. Helpers drain started intents
 * and match uploads by module, operation code and package.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import jy.sdk.gamesdk.SdkApi;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.db.ApkAdDbUtils;

@RunWith(RobolectricTestRunner.class)
public class CenterBridgeTest extends CenterFixture {

    /**
     * Package name shared by the offered app, the install helper and the upload filter.
     */
    private static final String PKG = "com.example.dragon";

    // The account centre's links and JS bridge: role info, auto-login switch, clipboard, toast, QQ, app download/install/open, file chooser/camera, logout.
    @Test
    public void accountCentreBridge() throws Exception {
        // Registers the download library's content provider and reports 1000 blocks, all free and
        // available, for the upload directory before any download starts.
        org.robolectric.Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class,
                app.getPackageName() + ".com.liulishuo.okdownload");
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getExternalFilesDir("upload"), 1000, 1000, 1000);
        // versionCode 3 offered here is passed again to installApp below.
        server.offerApp("dragon", PKG, 3, new byte[8192]);
        init();
        phoneLogin(PHONE);
        role("S2 凤鸣");
        AccountActivity center = openCenter();
        links(center);
        // The bridge object registered as "android" is the AccountActivity itself.
        AccountActivity js = (AccountActivity) web(center.getWindow().getDecorView()).getJavascriptInterface("android");
        JSONObject r = new JSONObject(js.getRoleInfo());
        // The role set by role() has to come back through getRoleInfo as JSON carrying all four
        // fields.
        assertEquals("7|S2 凤鸣|r1|剑客", r.getString("serverId") + "|" + r.getString("serverName") + "|"
                + r.getString("roleId") + "|" + r.getString("roleName"));
        // loginType starts at 2; autoLogin(true) switches it to 1 and autoLogin(false) back to 2.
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
        // An empty number yields only a toast; a real one starts an intent whose data is the chat
        // URI with that number as uin.
        js.serviceQQ("");
        assertEquals("配置的QQ号为空", toast());
        js.serviceQQ("800012345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345&version=1", lastStarted().getDataString());
        // A download link that doesn't end in .apk is refused with a toast.
        js.spreadApp(server.getBaseUrl() + "/download/dragon");
        assertEquals("链接不是以apk结尾", toast());

        assertFalse(js.checkLocalApp(PKG));
        js.installApp(new JSONObject().put("url", server.getBaseUrl() + "/download/dragon.apk")
                .put("packageName", PKG).put("versionCode", 3).toString());
        // The download runs asynchronously, so the test waits for its database record before
        // checking for uploads with optCode 2 and 4.
        waitFor(() -> ApkAdDbUtils.getInstance().queryAll().size() == 1);
        assertTrue(upload(2) && upload(4));
        // Makes the package look installed; a fresh initInApplication is then expected to report
        // optCode 7 and drop the stored record.
        install();
        SdkApi.getInstance().initInApplication(app);
        waitFor(() -> upload(7));
        assertTrue(ApkAdDbUtils.getInstance().queryAll().isEmpty());
        assertTrue(js.checkLocalApp(PKG));
        // Drains earlier intents so the next lastStarted sees only what openApp starts.
        lastStarted();
        js.openApp(PKG);
        // openApp has to launch the installed package and then report optCode 8.
        assertEquals(PKG, lastStarted().getComponent().getPackageName());
        waitFor(() -> upload(8));

        fileChooser(center);

        // logout(true) has to reach the game's listener as result code 7 and finish the centre.
        js.logout(true);
        waitFor(() -> results().contains("7 LOGOUT SUCCESS"));
        assertTrue(center.isFinishing());
    }

    /** Links on the page: its own server stays in the web view; another site and a started pay app do not. */
    private void links(AccountActivity center) {
        WebView page = webView(center.getWindow().getDecorView());
        WebViewClient client = web(center.getWindow().getDecorView()).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page, server.getBaseUrl() + "/buoy/identify?token=t"));
        // Each URL that returns true must also have started an intent carrying exactly that URL,
        // which lastStarted picks up.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://ad.example/spring"));
        assertEquals("http://ad.example/spring", lastStarted().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=wx1"));
        assertEquals("weixin://wap/pay?prepayid=wx1", lastStarted().getDataString());
    }

    /** The page's image input: gallery through the chooser, camera into the JyFileProvider file, camera cancelled. */
    private void fileChooser(AccountActivity center) throws Exception {
        // A one-slot array lets the lambda callbacks store the chooser's result; null there means
        // the page got no file.
        Uri[][] picked = new Uri[1][];
        WebChromeClient.FileChooserParams images = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        WebChromeClient chrome = web(center.getWindow().getDecorView()).getWebChromeClient();
        chrome.onShowFileChooser(webView(center.getWindow().getDecorView()), v -> picked[0] = v, images);
        // jy_take_pic takes the gallery path: the started intent is a chooser wrapping
        // ACTION_GET_CONTENT, and its result URI is handed back unchanged.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id("jy_take_pic")).performClick();
        Intent chooser = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(center).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, picked[0][0]);

        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Fakes a camera feature, an activity answering ACTION_IMAGE_CAPTURE in the default
        // category, and camera id 0 before the camera option is tried.
        pm.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        pm.addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, capturing);
        ShadowCameraManager cameras = shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE));
        cameras.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        chrome.onShowFileChooser(webView(center.getWindow().getDecorView()), v -> picked[0] = v, images);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id("jy_take_photo")).performClick();
        Intent capture = shadowOf(center).getNextStartedActivityForResult().intent;
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture writes into a file-provider URI under this app's package, at path
        // upload/IMG_tmp.jpg.
        assertEquals("content://" + app.getPackageName() + ".jyfileprovider/upload/IMG_tmp.jpg", out.toString());
        // The result carries a null intent, yet the page must still receive the prepared output
        // URI.
        shadowOf(center).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(out, picked[0][0]);
        chrome.onShowFileChooser(webView(center.getWindow().getDecorView()), v -> picked[0] = v, images);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(id("jy_take_photo")).performClick();
        // Cancelling has to hand the page null rather than the earlier URI.
        shadowOf(center).receiveResult(shadowOf(center).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    private boolean upload(int optCode) {
        // Iterates over a copy, so reports the server appends in the meantime cannot disturb the
        // loop; reports with missing keys never match.
        for (JSONObject u : new ArrayList<JSONObject>(server.uploads)) {
            if (u.optInt("moduleId") == 1 && u.optInt("optCode") == optCode && PKG.equals(u.optString("extend1"))) {
                return true;
            }
        }
        return false;
    }

    private void install() {
        // Registers the package together with a launcher activity, PKG + ".Main", so the app
        // counts as installed and has an entry point to start.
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
        // Takes started intents until the queue is empty, so it returns the newest one, or null if
        // there is none, and leaves the queue empty.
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
