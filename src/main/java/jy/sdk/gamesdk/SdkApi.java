/*
 * Process-wide facade that the game's calls go through. It implements the public interface by
 * handing each call unchanged to a single SdkApiImpl created with it. It also adds lifecycle hooks
 * for the game to forward from its own activity.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Application;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

public class SdkApi implements ISdkApi {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built object, so
     * threads racing on first use still share one instance and one impl.
     */
    private static volatile SdkApi instance;
    private SdkApiImpl impl;

    private SdkApi() {
        impl = new SdkApiImpl();
    }

    public static SdkApi getInstance() {
        if (instance == null) {
            synchronized (SdkApi.class) {
                if (instance == null) {
                    instance = new SdkApi();
                }
            }
        }
        return instance;
    }

    @Override
    public void initSdk(Activity cp, IJyInitListener initListener) {
        impl.initSdk(cp, initListener);
    }

    @Override
    public void logout(Activity cp, boolean isExitCP) {
        impl.logout(cp, isExitCP);
    }

    @Override
    public void submitData(Activity cp, JyUserExtraData extraData) {
        impl.submitData(cp, extraData);
    }

    @Override
    public void pay(Activity cp, JyPayParams payParams, IJyPayListener payListener) {
        impl.pay(cp, payParams, payListener);
    }

    @Override
    public void exit(Activity cp, IDialogListener exitCPListener) {
        impl.exit(cp, exitCPListener);
    }

    @Override
    public void initInApplication(Application application) {
        impl.initInApplication(application);
    }

    @Override
    public void login(Activity activity, IJyLoginListener listener) {
        impl.login(activity, listener);
    }
    public void onResume(Activity cp) {
        impl.onResume(cp);
    }
    public void onPause(Activity cp) {
        impl.onPause(cp);
    }

    /**
     * Forwarding this is what stops the background service that initSdk started.
     */
    public void onDestroy(Activity cp) {
        impl.onDestroy(cp);
    }
}
