package com.talvalio.dingdingmao;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.ui.PayFragment;
import jy.sdk.gamesdk.ui.UpdateFragment1;

/** Host steps shared by the pay, update and exit tests: a fast-registered login, orders, the pay page, the update prompt, the exit trap. */
abstract class PayUpdateExitSteps extends HostFixture {

    /** Login through fast registration, then ownLogined with the new user id. */
    protected String login() throws Exception {
        fastLogin();
        String uid = uid();
        ownLogined(uid);
        return uid;
    }

    protected static JSONObject order(String order) throws Exception {
        return new JSONObject().put("role_id", "r1").put("role_name", "剑客").put("product_id", "p6")
                .put("product_name", "60元宝").put("amount", "6").put("server_id", "s1")
                .put("server_name", "一区").put("notify_url", "http://game/notify").put("extend", "ext")
                .put("order", order);
    }

    /** Offers a forced update of these bytes, inits and returns the update prompt shown instead of initSuc. */
    protected UpdateFragment1 updatePrompt(byte[] apk) {
        server.setUpdate("game-2", 2, "发现新版本 2.0", apk);
        ShadowStatFs.registerStats(app.getExternalFilesDir("upload"), 10000, 10000, 10000);
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".com.liulishuo.okdownload").close();
        startInit();
        waitFor(() -> fragment(activity, UpdateFragment1.class) != null);
        return fragment(activity, UpdateFragment1.class);
    }

    /** The WebView of the pay page opened from the game activity. */
    protected WebView payPage() {
        PayActivity pay = started(PayActivity.class);
        waitFor(() -> fragment(pay, PayFragment.class) != null);
        return (WebView) ((FrameLayout) view(fragment(pay, PayFragment.class), "fl_content")).getChildAt(0);
    }

    /** The page's JS bridge: picks a pay type (null: none) and closes. */
    protected static void payPageCloses(WebView web, String payType) {
        PayFragment js = (PayFragment) shadowOf(web).getJavascriptInterface("android");
        if (payType != null) {
            js.setPayType(payType);
        }
        js.closeWebView();
        idle();
    }

    /** The status passed to System.exit while r runs (a SecurityManager stops the exit), or -1. */
    protected static int exitStatus(Runnable r) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        try {
            r.run();
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ExitTrapped) {
                    return ((ExitTrapped) t).status;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(old);
        }
        return -1;
    }

    static class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            this.status = status;
        }
    }

    /** Host log lines starting with prefix. */
    protected static java.util.List<String> hostLines(String prefix) {
        java.util.List<String> lines = new java.util.ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OppoSdkEnginePlugin")) {
            if (item.msg.startsWith(prefix)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }
}
