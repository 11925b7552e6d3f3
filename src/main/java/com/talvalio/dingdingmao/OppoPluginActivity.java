/*
 * Forwards the host activity's start, restart, resume, pause, stop, destroy, result, new-intent,
 * configuration, focus and permission events to the JyCommonSdk singleton, passing the activity it
 * was built with on each call. The create, start-activity and finish hooks are empty, so those
 * events reach no SDK code from here.
 */
package com.talvalio.dingdingmao;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.talvalio.sdk.plugin.IPluginActivity;

import jy.sdk.shell.proxy.JyCommonSdk;

public class OppoPluginActivity extends IPluginActivity {
   /**
    * The wrapped activity, set once by the constructor and passed as the activity argument of
    * every SDK call below.
    */
   private Activity activity;

    public OppoPluginActivity(Activity activity) {
        super(activity);
        this.activity= activity;
    }

    /**
     * Nothing is forwarded on create, so SDK setup has to happen elsewhere;
     * OppoSdkEnginePlugin.initActivity is where jyInit is called.
     */
    @Override
    public void onCreate() {

    }

    @Override
    public void startActivity(Intent intent) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {

    }

    @Override
    public void startActivity(Intent intent, Bundle options) {

    }

    @Override
    public void onStart() {
        JyCommonSdk.getInstance().onStart(activity);
    }


    @Override
    public void onRestart() {
        JyCommonSdk.getInstance().onRestart(activity);
    }


    @Override
    public void onResume() {
        JyCommonSdk.getInstance().onResume(activity);
    }


    @Override
    public void onPause() {
        JyCommonSdk.getInstance().onPause(activity);
    }


    @Override
    public void onStop() {
        JyCommonSdk.getInstance().onStop(activity);
    }


    @Override
    public void onDestroy() {
        JyCommonSdk.getInstance().onDestroy(activity);

    }

    @Override
    public void finish() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code, result code and data go to the SDK unchanged, together with the wrapped
        // activity.
        JyCommonSdk.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }


    @Override
    public void onNewIntent(Intent intent) {
        JyCommonSdk.getInstance().onNewIntent(activity,intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        JyCommonSdk.getInstance().onConfigurationChanged(activity,newConfig);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The base class handles the focus change first and the SDK is told afterwards; permission
        // results below follow the same order.
        super.onWindowFocusChanged(hasFocus);
        JyCommonSdk.getInstance().onWindowFocusChanged(activity,hasFocus);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JyCommonSdk.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }

}
