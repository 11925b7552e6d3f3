/*
 * Carries out each SDK operation for the facade. Initialisation first validates the manifest's
 * content-provider entries and reports any problem through initFailed. It then opens the user
 * database, starts GameService, lets it deliver the init result and records the game's screen
 * orientation in Global. Login, logout and payment open SDK activities, and payment and role
 * submission read GameService.currentUser. onDestroy stops the service again.
 */
package jy.sdk.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;
import android.util.Log;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.activity.PayActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.ui.ExitDialogFragment;
import jy.sdk.gamesdk.utils.ApkAdChecker;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

public class SdkApiImpl implements ISdkApi {
    @SuppressLint("WrongConstant")
    @Override
    public void initSdk(Activity cp, IJyInitListener initListener) {
        // A non-empty message means a provider is missing or has the wrong authority;
        // initialisation stops here, so neither the database nor the service is started.
        String msg = checkManifest(cp);
        if (!TextUtils.isEmpty(msg)) {
            initListener.initFailed(msg);
            return;
        }
        UserDbUtils.init(cp);
        cp.startService(new Intent(cp, GameService.class));
        GameService.getInitData(cp, initListener);
        try {
            // Reads the screenOrientation declared for the calling activity. If the lookup throws,
            // the orientation is guessed from the current screen: vertical gives portrait,
            // otherwise landscape.
            Global.GAME_ORITATION = cp.getPackageManager().getActivityInfo(cp.getComponentName(), 1).screenOrientation;
            FLogger.i("jy_sdk", "ori:" + Global.GAME_ORITATION);
        } catch (Exception e) {
            e.printStackTrace();
            FLogger.e("jy_sdk", "ori error");
            if (UIUtil.isOritationVertical(cp)) Global.GAME_ORITATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else
                Global.GAME_ORITATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * Builds an error text that is empty when both providers are declared with the expected
     * authorities, each being the app's package name plus a fixed suffix. For package
     * com.example.game, the file provider must use com.example.game.jyfileprovider. Each problem
     * is wrapped in vertical bars so that several can be concatenated. A missing provider throws
     * NameNotFoundException, which ends the checks, so at most one absence is reported, identified
     * by the class name in the exception text.
     */
    private String checkManifest(Activity cp) {
        StringBuffer msg = new StringBuffer();
        try {
            PackageManager pManager = cp.getPackageManager();
            ProviderInfo okDownloadProvider = pManager.getProviderInfo(new ComponentName(cp.getPackageName(), "com.liulishuo.okdownload.OkDownloadProvider"), PackageManager.GET_PROVIDERS);
            ProviderInfo jyFileProvider = pManager.getProviderInfo(new ComponentName(cp.getPackageName(), "jy.sdk.gamesdk.update.JyFileProvider"), PackageManager.GET_PROVIDERS);
            FLogger.d("jy_sdk","获取的包名：" + cp.getPackageName() + "," + (okDownloadProvider == null) + "," + (jyFileProvider == null) + "," + (okDownloadProvider != null ? okDownloadProvider.authority : "okDownloadProvider.authority") + "," + (jyFileProvider != null ? jyFileProvider.authority : "jyFileProvider.authority"));
            if (!okDownloadProvider.authority.equals(cp.getPackageName() + ".com.liulishuo.okdownload")) {
                msg.append("|AndroidManifest中com.liulishuo.okdownload.OkDownloadProvider的android:authorities配置错误|");
            }
            if (!jyFileProvider.authority.equals(cp.getPackageName() + ".jyfileprovider")) {
                msg.append("|AndroidManifest中jy.sdk.gamesdk.update.JyFileProvider的android:authorities配置错误|");
            }
        } catch (PackageManager.NameNotFoundException nameException) {
            String exceptionText = nameException.toString();
            if (exceptionText.contains("OkDownloadProvider")) {
                msg.append("|AndroidManifest未配置com.liulishuo.okdownload.OkDownloadProvider|");
            } else if (exceptionText.contains("JyFileProvider")) {
                msg.append("|AndroidManifest未配置jy.sdk.gamesdk.update.JyFileProvider|");
            } else {
                FLogger.e("jy_sdk", nameException.getMessage());
            }
        } catch (Exception e) {
            // Any other failure is also returned as the message, so initSdk treats it as a
            // configuration error.
            msg.append(e.getMessage());
            FLogger.e("jy_sdk", e.getMessage());
        }
        return msg.toString();
    }

    @Override
    public void login(Activity activity, IJyLoginListener listener) {
        LoginActivity.showLoginView(activity, listener);
    }


    @Override
    public void logout(Activity cp, boolean isExitCP) {
        LoginActivity.onLogout(isExitCP);
    }

    @Override
    public void submitData(Activity cp, JyUserExtraData extraData) {
        // Only data types 2, 3 and 4 are stored on the current user and sent to the server; any
        // other type is ignored.
        if (extraData.getDataType() == 3 ||
                extraData.getDataType() == 4 ||
                extraData.getDataType() == 2) {
            if (GameService.currentUser != null)
                GameService.currentUser.setExtraData(extraData);
            ApiClient.getInstance().sdkRecordRoleInfo(cp.getApplicationContext(), extraData,null);
        }
    }

    @Override
    public void pay(Activity cp, JyPayParams payParams, IJyPayListener payListener) {
        // Cleared on each pay call so that a pay type name from an earlier payment does not carry
        // over.
        InitInfo.payTypeName="";//清空
        String jyOrderData = payParams.getJyOrder().getMsg();

        // With no logged-in user this returns without calling payListener.
        if (GameService.currentUser == null) {
            Log.e("jy_sdk", "currentUser is null");
            return;
        }
        // The pay page opens only when the user has a session id and the order carries data;
        // otherwise the request is only logged and payListener is never called.
        if (!TextUtils.isEmpty(GameService.currentUser.getSid()) && !TextUtils.isEmpty(jyOrderData)) {
            PayActivity.showPayView(cp, ApiClient.getInstance().sdkGetOrderUrl(cp, payParams), jyOrderData, payListener);
        } else {
            Log.e("jy_sdk", "sid or jyOrder is empty");
        }
    }

    @Override
    public void exit(Activity cp, IDialogListener exitCPListener) {
        ExitDialogFragment dialogFragment = new ExitDialogFragment();
        dialogFragment.setDialogListener(exitCPListener);
        dialogFragment.setCanceledOnTouchOutside(true);
        dialogFragment.show(cp.getFragmentManager(), "SdkApiImpl");
    }

    @Override
    public void initInApplication(Application application) {
        // ApkAdChecker is initialised with the application before getInstance is used to start its
        // task.
        ApkAdChecker.init(application);
        ApkAdChecker.getInstance().startTask();
    }

    public void onResume(Activity cp) {
    }

    public void onPause(Activity cp) {
    }

    public void onDestroy(Activity cp) {
        // Notifies GameService of the activity's destruction before stopping the service that
        // initSdk started.
        GameService.onCpDestroy(cp);
        cp.stopService(new Intent(cp, GameService.class));
    }
}
