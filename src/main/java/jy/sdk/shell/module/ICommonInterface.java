/*
 * JyCommonSdk holds one implementation and names it "jy" with setModuleName right after creating
 * it. It forwards each jy* call to the matching method here, and jyInit reaches initModule only
 * after onApplicationCreate.
 */
package jy.sdk.shell.module;

import android.app.Activity;

import jy.sdk.shell.callback.ISdkListener;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * A channel module: the calls JyCommonSdk passes on.
 */
public interface ICommonInterface {

    void login(Activity activity);

    void exit(Activity activity);

    void logout(Activity activity, boolean showDialog);

    void pay(Activity activity, JyPayParams params);

    void submitData(Activity activity, JyUserExtraData data);

    void initModule(Activity activity, ISdkListener globalListener);

    String getModuleName();

    void setModuleName(String moduleName);
}
