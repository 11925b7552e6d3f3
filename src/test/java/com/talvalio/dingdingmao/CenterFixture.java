package com.talvalio.dingdingmao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.floatview.FloatLayout;
import jy.sdk.gamesdk.ui.FastRegFragment;
import jy.sdk.gamesdk.ui.LoginMainAccountFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.ui.LoginMainPhoneFragment;

/** Shared steps of the Center*Test classes: login screens, window views, taps, web views. */
abstract class CenterFixture extends HostFixture {

    static final String PHONE = "13800138000";

    LoginActivity openLogin() {
        plugin.login(activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity, LoginActivity.class);
    }

    void phoneLogin(String phone) {
        int n = logins().size();
        LoginActivity login = startPhoneLogin(phone);
        waitFor(() -> logins().size() > n && login.isFinishing());
    }

    LoginActivity startPhoneLogin(String phone) {
        LoginActivity login = openLogin();
        LoginMainPhoneFragment f = fragment(login, LoginMainPhoneFragment.class);
        type(f, "et_jy_login_phone", phone);
        click(f, "btn_countdown_jy");
        waitFor(() -> server.lastCode(phone) != null);
        type(f, "et_jy_login_vercode", server.lastCode(phone));
        agree(f);
        click(f, "tv_login_submit_jy");
        return login;
    }

    /** Ticks the phone tab's agreement box: it starts unticked on a first run (see report). */
    static void agree(LoginMainPhoneFragment f) {
        if (!((android.widget.CheckBox) view(f, "cb_agree_pro_jy")).isChecked()) {
            click(f, "cb_agree_pro_jy");
        }
    }

    String fastRegister() {
        LoginActivity login = openLogin();
        agree(fragment(login, LoginMainPhoneFragment.class));
        click(fragment(login, LoginMainFragment.class), "tv_fast_reg_game_jy");
        waitFor(() -> fragment(login, FastRegFragment.class) != null);
        FastRegFragment f = fragment(login, FastRegFragment.class);
        String name = ((TextView) view(f, "tv_fast_username")).getText().toString();
        submit(f, "tv_cancel");
        return name;
    }

    void logout() {
        int n = results().size();
        plugin.logout();
        waitFor(() -> results().size() > n);
    }

    static LoginMainAccountFragment accountTab(LoginActivity login) {
        click(fragment(login, LoginMainFragment.class), "jy_game_sdk_account_login_btn");
        return fragment(login, LoginMainAccountFragment.class);
    }

    static void submit(Fragment f, String id) {
        int n = logins().size();
        click(f, id);
        waitFor(() -> logins().size() > n);
    }

    static void type(Fragment f, String id, String text) {
        ((TextView) view(f, id)).setText(text);
    }

    String sid() throws Exception {
        return plugin.getLoginData().getString("sid");
    }

    void role(String zone) throws Exception {
        plugin.ownLogined(new org.json.JSONObject().put("params",
                new org.json.JSONObject().put("user_id", plugin.getLoginData().getString("uid"))));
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
        for (View v : windowViews()) {
            if (type.isInstance(v) && v.isAttachedToWindow()) {
                return type.cast(v);
            }
        }
        return null;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    AccountActivity openCenter() {
        FloatLayout ball = windowView(FloatLayout.class);
        for (int i = 0; i < 2 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            tap(ball);
        }
        return next(activity, AccountActivity.class);
    }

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

    static ShadowWebView web(View root) {
        return shadowOf(webView(root));
    }

    static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
