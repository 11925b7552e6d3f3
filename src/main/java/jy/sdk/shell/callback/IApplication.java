/*
 * JyApplication calls the attach, configuration and terminate hooks directly. onCreate arrives
 * through JyCommonSdk.onApplicationCreate, which runs it at most once.
 */
package jy.sdk.shell.callback;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application hooks a channel module receives from JyApplication.
 */
public interface IApplication {

    void onAttachBaseContext(Application mApplication, Context base);

    void onCreate(Application mApplication);

    void onConfigurationChanged(Application mApplication, Configuration newConfig);

    void onTerminate(Application mApplication);
}
