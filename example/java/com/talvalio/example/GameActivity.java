/*
 * Plays the channel framework's part around the plug-in inside a plain activity. onCreate sets the
 * channel configuration first, then creates the plug-in's activity helper. It initialises the
 * plug-in with the application context and then with this activity, and finally forwards onCreate.
 * Every later lifecycle, result, configuration and permission callback is passed to the helper
 * after the superclass call. login() hands this activity to the plug-in.
 */
package com.talvalio.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.talvalio.dingdingmao.OppoPluginActivity;
import com.talvalio.dingdingmao.OppoSdkEnginePlugin;
import com.talvalio.sdk.config.Configurationer;

import org.json.JSONObject;

/**
 * Example host: a game activity doing what the channel framework does with the plug-in. It sets
 * the channel configuration, creates OppoSdkEnginePlugin and OppoPluginActivity, initialises the
 * plug-in and forwards its lifecycle; login() is what the game calls to ask for login.
 */
public class GameActivity extends Activity {

    /**
     * Created with the activity, so it exists before onCreate runs. The helper, by contrast, is
     * assigned only in onCreate.
     */
    private final OppoSdkEnginePlugin plugin = new OppoSdkEnginePlugin();
    private OppoPluginActivity pluginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Done before any plug-in call below. A JSON failure is rethrown unchecked, so the
            // activity fails to create rather than continuing without a configuration.
            Configurationer.setChannelConf(new JSONObject().put("appkey", "example-channel-key"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Must be assigned here, because every later lifecycle override dereferences it and would
        // throw NullPointerException if it were still null.
        pluginActivity = new OppoPluginActivity(this);
        plugin.initApplication(getApplicationContext());
        plugin.initActivity(this);
        pluginActivity.onCreate();
    }

    /**
     * Called by the test host only after init reported success. The plug-in receives this
     * activity, whose started intents the test host then inspects.
     */
    public void login() {
        plugin.login(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        pluginActivity.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pluginActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pluginActivity.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pluginActivity.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pluginActivity.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pluginActivity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pluginActivity.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pluginActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
