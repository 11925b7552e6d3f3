package com.talvalio.dingdingmao;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Looper;
import android.util.Log;
import android.view.View;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.api.ApiConstants;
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
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        plugin = new OppoSdkEnginePlugin();
        pluginActivity = new OppoPluginActivity(activity);
        Configurationer.setChannelConf(new JSONObject().put("appkey", "host-key"));
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** initApplication + initActivity with READ_PHONE_STATE granted; waits for the host's initSuc. */
    protected void init() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        plugin.initApplication(activity);
        plugin.initActivity(activity);
        waitFor(() -> hostLog("收到回调初始化成功"));
    }

    /** Runs the main looper and real threads until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idle();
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

    protected static <T extends View> T view(Fragment f, String id) {
        return f.getView().findViewById(ResUtils.getInstance().getIdResByName(id));
    }

    protected static void click(Fragment f, String id) {
        View v = view(f, id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void log(String msg) {
        Log.i("test", msg);
    }
}
