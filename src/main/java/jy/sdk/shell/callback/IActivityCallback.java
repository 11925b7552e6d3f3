/*
 * Lists the activity callbacks a channel module can receive. JyCommonSdk's matching on* methods
 * forward to it only when the module implements this interface. The game's activity therefore has
 * to call those methods from its own lifecycle for any hook to arrive.
 */
package jy.sdk.shell.callback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle hooks a channel module receives from the game's activity.
 */
public interface IActivityCallback {

    void onResume(Activity mActivity);

    void onPause(Activity mActivity);

    void onDestroy(Activity mActivity);

    void onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed(Activity mActivity);

    void onConfigurationChanged(Activity mActivity, Configuration newConfig);

    void onNewIntent(Activity mActivity, Intent intent);

    void onRestart(Activity mActivity);

    void onStart(Activity mActivity);

    void onStop(Activity mActivity);

    void onWindowFocusChanged(Activity mActivity, boolean hasFocus);
}
