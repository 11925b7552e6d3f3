package com.talvalio.dingdingmao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.kwai.monitor.log.TurboAgent;
import com.reyun.tracking.sdk.Tracking;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.ui.FastRegFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.shell.proxy.JyCommonSdk;

abstract class PlatformFixture extends HostFixture {

    static void fresh() throws Exception {
        for (String f : new String[]{"module", "appCreated"}) {
            Field field = JyCommonSdk.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(JyCommonSdk.getInstance(), f.equals("module") ? null : (Object) false);
        }
        INFChannel.setCustomChannel("");
        PhoneInfo.setOaid("");
        logins().clear();
        results().clear();
        AppLog.events.clear();
        TurboAgent.events.clear();
        Tracking.events.clear();
    }

    protected String fastLogin() {
        plugin.login(activity);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        LoginActivity login = next(activity, LoginActivity.class);
        LoginMainFragment main = fragment(login, LoginMainFragment.class);
        click(main, "jy_game_sdk_account_login_btn");
        click(main, "tv_fast_reg_game_jy");
        waitFor(() -> fragment(login, FastRegFragment.class) != null);
        FastRegFragment reg = fragment(login, FastRegFragment.class);
        String name = ((TextView) view(reg, "tv_fast_username")).getText().toString();
        click(reg, "tv_cancel");
        waitFor(() -> logins().contains("1 login success"));
        return name;
    }

    protected static void settle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    protected static Map<String, Object> role(String type, String level) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("role_id", "r9");
        m.put("role_name", "阿强");
        m.put("level", level);
        m.put("server_id", "s1");
        m.put("server_name", "一区");
        m.put("type", type);
        return m;
    }
}
