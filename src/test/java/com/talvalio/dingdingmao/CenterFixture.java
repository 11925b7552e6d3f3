/*
 * Builds on the host fixture with the steps the account-centre tests share: a phone login that
 * types the code the server last issued, a role upload, lookup of views added to the window
 * manager, a synthetic tap, and a depth-first search for a web view. Each step that starts
 * asynchronous work first counts logins or roles, then waits until that count grows, so it still
 * works after earlier logins in the same test. openCenter needs the float ball already in the
 * window, as it is after a login.
 */
package com.talvalio.dingdingmao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.floatview.FloatLayout;
import jy.sdk.gamesdk.ui.LoginMainPhoneFragment;

/** Shared steps of the Center*Test classes: phone login, roles, window views, taps, web views. */
abstract class CenterFixture extends HostFixture {

    /**
     * Phone number for the tests' phone logins; the server's last issued code is looked up by it.
     */
    static final String PHONE = "13800138000";

    /**
     * Waits both for a new login result beyond those already recorded and for the login screen to
     * finish.
     */
    void phoneLogin(String phone) {
        int n = logins().size();
        LoginActivity login = startPhoneLogin(phone);
        waitFor(() -> logins().size() > n && login.isFinishing());
    }

    /**
     * Requests a code, waits until the server has issued one for this phone, types it, ticks the
     * agreement and submits, returning without waiting, so a caller can inspect what the login
     * opens before it completes.
     */
    LoginActivity startPhoneLogin(String phone) {
        LoginActivity login = openLogin();
        LoginMainPhoneFragment f = fragment(login, LoginMainPhoneFragment.class);
        type(f, "et_jy_login_phone", phone);
        click(f, "btn_countdown_jy");
        waitFor(() -> server.lastCode(phone) != null);
        type(f, "et_jy_login_vercode", server.lastCode(phone));
        agree(f, true);
        click(f, "tv_login_submit_jy");
        return login;
    }

    /**
     * A click that produces no new login result fails once waitFor's time runs out.
     */
    static void submit(Fragment f, String id) {
        int n = logins().size();
        click(f, id);
        waitFor(() -> logins().size() > n);
    }

    /**
     * Marks the current uid as logged in, uploads a start role with fixed id, name, level and
     * server id and zone as server name, then waits for the server to record one more role.
     */
    void role(String zone) throws Exception {
        ownLogined(uid());
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("role_id", "r1");
        m.put("role_name", "剑客");
        m.put("level", "12");
        m.put("server_id", "7");
        m.put("server_name", zone);
        m.put("type", "start");
        int n = server.roles.size();
        plugin.uploadRole(m);
        waitFor(() -> server.roles.size() > n);
    }

    List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }

    <T extends View> T windowView(Class<T> type) {
        // Returns the first attached view of the type, or null; views still listed but not
        // attached are skipped.
        for (View v : windowViews()) {
            if (type.isInstance(v) && v.isAttachedToWindow()) {
                return type.cast(v);
            }
        }
        return null;
    }

    /**
     * A down and an up at (10,10) sharing one down time, 50 ms apart in event time; the looper is
     * then run so the click the view posts is handled.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    AccountActivity openCenter() {
        FloatLayout ball = windowView(FloatLayout.class);
        // At most two taps, stopping once an activity has started: a first tap may only bring a
        // half-hidden ball back.
        for (int i = 0; i < 2 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            tap(ball);
        }
        return next(activity, AccountActivity.class);
    }

    /**
     * Depth-first: root itself if it is a WebView, else the first WebView among its descendants in
     * child order, or null.
     */
    static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView w = webView(((ViewGroup) root).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /**
     * root must contain a web view.
     */
    static ShadowWebView web(View root) {
        return shadowOf(webView(root));
    }
}
