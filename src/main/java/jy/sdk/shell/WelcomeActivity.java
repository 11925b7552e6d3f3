/*
 * Shows a launch screen that forwards each lifecycle callback to the module's welcome proxy. It
 * forwards only when the module implements IwelcomeActivityProxy. The proxy is fetched once in
 * onCreate and reused by every later hook. In onResume it reads the jy_game_activity meta-data and
 * starts that class when the value is non-empty. It finishes itself either way, so the proxy then
 * sees onPause, onStop and onDestroy as the screen closes.
 */
package jy.sdk.shell;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import jy.sdk.common.components.IwelcomeActivityProxy;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.shell.module.ICommonInterface;
import jy.sdk.shell.proxy.JyCommonSdk;

/**
 * Launch screen: hands its lifecycle to the module's welcome proxy (the trackers' page events),
 * and once resumed starts the game's activity named by the meta-data jy_game_activity and finishes.
 */
public class WelcomeActivity extends Activity {

    /**
     * Stays null when the module lacks the proxy interface; every hook checks it before
     * forwarding.
     */
    private IwelcomeActivityProxy.IwelcomeActivityLifeCycle proxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICommonInterface m = JyCommonSdk.getInstance().getModule();
        if (m instanceof IwelcomeActivityProxy) {
            proxy = ((IwelcomeActivityProxy) m).getProxy();
            proxy.welcomeActivityOnCreate(this, null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (proxy != null) {
            proxy.welcomeActivityOnStart(this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (proxy != null) {
            proxy.welcomeActivityOnRestart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (proxy != null) {
            proxy.welcomeActivityOnResume(this);
        }
        // Shown once: the game's activity takes over, and this one pauses and finishes.
        String game = ManifestUtil.getMetaString(this, "jy_game_activity");
        // A null or empty value starts nothing, yet finish still runs below, so no game screen
        // follows.
        if (!TextUtils.isEmpty(game)) {
            // setClassName with a Context resolves the name inside this app's own package, so the
            // meta-data has to hold a fully qualified class name.
            startActivity(new Intent().setClassName(this, game));
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (proxy != null) {
            proxy.welcomeActivityOnPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (proxy != null) {
            proxy.welcomeActivityOnStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (proxy != null) {
            proxy.welcomeActivityOnDestroy(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (proxy != null) {
            proxy.welcomeActivityOnNewIntent(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (proxy != null) {
            proxy.welcomeActivityOnActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (proxy != null) {
            proxy.welcomeActivityOnConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (proxy != null) {
            proxy.welcomeActivityOnWindowFocusChanged(this, hasFocus);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (proxy != null) {
            proxy.welcomeActivityOnRequestPermissionResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // The proxy sees the back press before super.onBackPressed finishes the activity.
        if (proxy != null) {
            proxy.onBackPressed(this);
        }
        super.onBackPressed();
    }
}
