/*
 * Lets a channel module supply, through getProxy, an object with one method per welcome-activity
 * callback. Each method takes that activity plus the callback's own arguments.
 */
package jy.sdk.common.components;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import jy.sdk.shell.callback.ICommonCallBack;

/**
 * A channel module that wants the shell's welcome activity lifecycle.
 */
public interface IwelcomeActivityProxy {

    IwelcomeActivityLifeCycle getProxy();

    interface IwelcomeActivityLifeCycle {

        /**
         * The only hook that also receives an ICommonCallBack alongside the activity.
         */
        void welcomeActivityOnCreate(Activity activity, ICommonCallBack iCommonCallBack);

        void welcomeActivityOnResume(Activity activity);

        void welcomeActivityOnStart(Activity activity);

        void welcomeActivityOnStop(Activity activity);

        void welcomeActivityOnDestroy(Activity activity);

        void onBackPressed(Activity activity);

        void welcomeActivityOnPause(Activity activity);

        void welcomeActivityOnConfigurationChanged(Activity activity, Configuration configuration);

        void welcomeActivityOnRestart(Activity activity);

        void welcomeActivityOnActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

        void welcomeActivityOnWindowFocusChanged(Activity activity, boolean hasFocus);

        void welcomeActivityOnRequestPermissionResult(Activity activity, int requestCode, String[] permissions,
                                                      int[] grantResults);

        void welcomeActivityOnNewIntent(Activity activity, Intent intent);
    }
}
