/*
 * Holds one shared channel module and is the game's only route to it. getModule builds the module
 * lazily on the main thread. jyInit prepares ResUtils and ApiConstants, makes sure the module's
 * application onCreate has run through onApplicationCreate, then calls initModule with the game's
 * listener. The jy* calls pass straight to the module, and the lifecycle methods forward only when
 * the module also implements IActivityCallback.
 */
package jy.sdk.shell.proxy;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.FutureTask;

import jy.sdk.channel.jy.Jy;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.api.ApiConstants;
import jy.sdk.shell.callback.IActivityCallback;
import jy.sdk.shell.callback.IApplication;
import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.module.ICommonInterface;

/**
 * The game's entry to the SDK. Every call goes to the channel module (jy.sdk.channel.jy.Jy),
 * created once on the main thread.
 */
public class JyCommonSdk {

    private static final String TAG = "jy_sdk";

    private static final JyCommonSdk INSTANCE = new JyCommonSdk();

    /**
     * Volatile so that a background thread that waited in getModule reads the instance the main
     * thread stored.
     */
    private volatile ICommonInterface module;

    /**
     * Whether the module's IApplication.onCreate has run, from JyApplication or the first jyInit.
     */
    private boolean appCreated = false;

    public static JyCommonSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the module on first use. Its Handlers bind to the creating thread's Looper, so it is
     * always created on the main thread; any other thread waits until the main thread has made it.
     */
    public ICommonInterface getModule() {
        if (module == null) {
            // Only the main thread ever constructs the module, so two constructions cannot race
            // here.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ICommonInterface m = new Jy();
                m.setModuleName("jy");
                // The name is set before the volatile field is written, so no caller can see an
                // unnamed module.
                module = m;
                FLogger.i(TAG, "channel module created: " + m.getModuleName());
            } else {
                // The task calls getModule itself on the main thread, where the first branch
                // creates the module; the task's return value is ignored and the field is read
                // again below.
                FutureTask<ICommonInterface> task = new FutureTask<>(this::getModule);
                new Handler(Looper.getMainLooper()).post(task);
                try {
                    // Blocks this thread until the main looper has run the task, so a call from a
                    // background thread needs the main thread free to process its queue.
                    task.get();
                } catch (Exception e) {
                    // If the wait is interrupted or creation throws, the error is only logged and
                    // the field is returned as it stands, which may still be null.
                    FLogger.Ex(TAG, e);
                }
            }
        }
        return module;
    }

    /**
     * Runs the module's IApplication.onCreate once. It has to run before initModule, because it
     * sets up the trackers that the channel's init reads.
     */
    public synchronized void onApplicationCreate(Application application) {
        ICommonInterface m = getModule();
        // The flag is set before onCreate runs, so a second caller, held by synchronized until
        // this one returns, skips the call. If the module isn't an IApplication, the flag stays
        // false and nothing runs.
        if (!appCreated && m instanceof IApplication) {
            appCreated = true;
            ((IApplication) m).onCreate(application);
        }
    }

    public void jyInit(Activity activity, ISdkListener listener) {
        FLogger.i(TAG, "jyInit");
        ResUtils.init(activity);
        ApiConstants.init(activity);
        // Does nothing when JyApplication has already run it; for a game whose Application is
        // another class, this is where the module's onCreate first runs.
        onApplicationCreate(activity.getApplication());
        getModule().initModule(activity, listener);
    }

    /**
     * Each jy* call creates the module on first use and then hands the arguments to it unchanged.
     */
    public void jyLogin(Activity activity) {
        getModule().login(activity);
    }

    public void jyLogout(Activity activity, boolean showDialog) {
        getModule().logout(activity, showDialog);
    }

    public void jyPay(Activity activity, JyPayParams params) {
        getModule().pay(activity, params);
    }

    public void jySubmitData(Activity activity, JyUserExtraData data) {
        getModule().submitData(activity, data);
    }

    public void jyExit(Activity activity) {
        getModule().exit(activity);
    }

    /**
     * Null when the module doesn't implement IActivityCallback, which turns every lifecycle method
     * below into a no-op.
     */
    private IActivityCallback callback() {
        ICommonInterface m = getModule();
        return m instanceof IActivityCallback ? (IActivityCallback) m : null;
    }

    public void onStart(Activity activity) {
        IActivityCallback c = callback();
        if (c != null) {
            c.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        IActivityCallback c = callback();
        if (c != null) {
            c.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        IActivityCallback c = callback();
        if (c != null) {
            c.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        IActivityCallback c = callback();
        if (c != null) {
            c.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        IActivityCallback c = callback();
        if (c != null) {
            c.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        IActivityCallback c = callback();
        if (c != null) {
            c.onDestroy(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        IActivityCallback c = callback();
        if (c != null) {
            c.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        IActivityCallback c = callback();
        if (c != null) {
            c.onNewIntent(activity, intent);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        IActivityCallback c = callback();
        if (c != null) {
            c.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        IActivityCallback c = callback();
        if (c != null) {
            c.onWindowFocusChanged(activity, hasFocus);
        }
    }

    /**
     * Jy resumes its init here after the READ_PHONE_STATE prompt.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        IActivityCallback c = callback();
        if (c != null) {
            c.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
