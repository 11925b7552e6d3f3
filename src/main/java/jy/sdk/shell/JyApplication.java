/*
 * Passes Android's application callbacks to the channel module when the module implements
 * IApplication, and otherwise drops them. onCreate first sets up ResUtils, then sends the module's
 * onCreate through JyCommonSdk.onApplicationCreate, which runs it at most once even if jyInit asks
 * again later.
 */
package jy.sdk.shell;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.shell.callback.IApplication;
import jy.sdk.shell.proxy.JyCommonSdk;

/**
 * The game's Application: passes the application hooks to the channel module. onCreate runs the
 * module's onCreate(Application), which must come before the channel's init.
 */
public class JyApplication extends Application {

    /**
     * Returns null when the module doesn't implement IApplication, so each hook below then does
     * nothing beyond the framework call.
     */
    private IApplication module() {
        Object m = JyCommonSdk.getInstance().getModule();
        return m instanceof IApplication ? (IApplication) m : null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs on the main thread, so on the first call getModule creates the module here,
        // before onCreate.
        IApplication m = module();
        if (m != null) {
            m.onAttachBaseContext(this, base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ResUtils.init(this);
        JyCommonSdk.getInstance().onApplicationCreate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        IApplication m = module();
        if (m != null) {
            m.onConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onTerminate() {
        // The module hears of termination before the framework's own onTerminate runs.
        IApplication m = module();
        if (m != null) {
            m.onTerminate(this);
        }
        super.onTerminate();
    }
}
