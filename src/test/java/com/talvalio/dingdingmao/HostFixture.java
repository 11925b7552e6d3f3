package com.talvalio.dingdingmao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.kwai.monitor.log.TurboAgent;
import com.reyun.tracking.sdk.Tracking;

import com.talvalio.sdk.config.Configurationer;
import com.talvalio.sdk.manager.ChannelSdkManager;
import com.talvalio.sdk.wrapper.ChannelListenerContainer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.gamesdk.ui.FastRegFragment;
import jy.sdk.gamesdk.ui.LoginMainAccountFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.ui.LoginMainPhoneFragment;
import jy.sdk.shell.proxy.JyCommonSdk;
import standin.server.SdkServer;

/**
 * The host's part in the tests: a game activity with the plug-in, as the channel framework joins
 * them, and the server stand-in in-process on a free port. Each test class runs in its own JVM
 * (surefire reuseForks=false), since the SDK keeps its state in statics.
 */
public abstract class HostFixture {

    protected SdkServer server;
    protected Application app;
    protected ActivityController<Activity> game;
    protected Activity activity;
    protected OppoSdkEnginePlugin plugin;
    protected OppoPluginActivity pluginActivity;

    @Before
    public void startHost() throws Exception {
        ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        server = new SdkServer(ManifestUtil.getMetaInt(app, "jy_app_id") + "",
                ManifestUtil.getMetaString(app, "jy_appkey"));
        String base = server.start(0);
        ApiConstants.AUTH_SERVER_URL = base + "/user";
        ApiConstants.PAY_SERVER_URL = base + "/pay";
        ApiConstants.BUOY_CENTER = base + "/buoy";
        openGame();
        Configurationer.setChannelConf(new JSONObject().put("appkey", "host-key"));
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** A new game activity with a new plug-in. */
    protected void openGame() {
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        plugin = new OppoSdkEnginePlugin();
        pluginActivity = new OppoPluginActivity(activity);
    }

    /** The SDK as in a new process: the shell's module and app flag, channel, OAID, host results and tracker events reset. */
    protected static void fresh() throws Exception {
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

    /** initApplication + initActivity with READ_PHONE_STATE granted; waits for the host's initSuc. */
    protected void init() {
        startInit();
        waitFor(() -> hostLog("收到回调初始化成功"));
    }

    /** initApplication + initActivity with READ_PHONE_STATE granted. */
    protected void startInit() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        plugin.initApplication(activity);
        plugin.initActivity(activity);
    }

    /** plugin.login, then the login screen it starts. */
    protected LoginActivity openLogin() {
        plugin.login(activity);
        return started(LoginActivity.class);
    }

    /** Login through fast registration (the phone tab's agreement ticked first); returns the new account's name. */
    protected String fastLogin() {
        int n = logins().size();
        LoginActivity login = openLogin();
        agree(fragment(login, LoginMainPhoneFragment.class), true);
        click(fragment(login, LoginMainFragment.class), "tv_fast_reg_game_jy");
        waitFor(() -> fragment(login, FastRegFragment.class) != null);
        FastRegFragment reg = fragment(login, FastRegFragment.class);
        String name = ((TextView) view(reg, "tv_fast_username")).getText().toString();
        click(reg, "tv_cancel");
        waitFor(() -> logins().lastIndexOf("1 login success") >= n);
        return name;
    }

    /** Sets a login tab's agreement box to on. */
    protected static void agree(Fragment f, boolean on) {
        if (((CheckBox) view(f, "cb_agree_pro_jy")).isChecked() != on) {
            click(f, "cb_agree_pro_jy");
        }
    }

    protected static LoginMainAccountFragment accountTab(LoginActivity login) {
        click(fragment(login, LoginMainFragment.class), "jy_game_sdk_account_login_btn");
        return fragment(login, LoginMainAccountFragment.class);
    }

    /** plugin.logout, then waits for the host's 7 LOGOUT SUCCESS. */
    protected void logout() {
        int n = results().size();
        plugin.logout();
        waitFor(() -> results().lastIndexOf("7 LOGOUT SUCCESS") >= n);
    }

    protected void ownLogined(String uid) throws Exception {
        plugin.ownLogined(new JSONObject().put("params", new JSONObject().put("user_id", uid)));
    }

    protected String uid() throws Exception {
        return plugin.getLoginData().getString("uid");
    }

    protected String sid() throws Exception {
        return plugin.getLoginData().getString("sid");
    }

    /** Waits until the game activity has started another activity. */
    protected void awaitStart() {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** Waits for the game activity to start one of the given type, created and resumed. */
    protected <T extends Activity> T started(Class<T> type) {
        awaitStart();
        return next(activity, type);
    }

    /** Runs the main looper and real threads until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                idle(100);
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Runs the main looper and real threads for ms of real time. */
    protected static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper's due tasks. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock by ms, running what falls due. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static boolean hostLog(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OppoSdkEnginePlugin")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected static List<String> logins() {
        return ChannelSdkManager.getInstance().results;
    }

    protected static List<String> results() {
        return ChannelListenerContainer.getInstance().results;
    }

    /** The activity started last from the given one, created and resumed. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("no " + type.getSimpleName() + " started: " + intent);
        }
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return started;
    }

    /** The shown fragment of the given type, found in the activity's (or a fragment's) children. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(Activity host, Class<T> type) {
        List<Fragment> all = new ArrayList<Fragment>();
        for (Fragment f : host.getFragmentManager().getFragments()) {
            all.add(f);
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        for (Fragment f : all) {
            if (type.isInstance(f) && f.isAdded()) {
                return (T) f;
            }
        }
        return null;
    }

    protected static int id(String name) {
        return ResUtils.getInstance().getIdResByName(name);
    }

    protected static <T extends View> T view(Fragment f, String id) {
        return f.getView().findViewById(id(id));
    }

    protected static void click(Fragment f, String id) {
        view(f, id).performClick();
        idle();
    }

    protected static void type(Fragment f, String id, String text) {
        ((TextView) view(f, id)).setText(text);
    }

    protected static void log(String msg) {
        Log.i("test", msg);
    }
}
