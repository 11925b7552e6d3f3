package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.ui.UpdateFragment1;

/**
 * Forced update prompt and checks on local APK files and installed apps.
 */
public class UpdateManager {

    private Activity activity;
    private ApkInfo apkInfo;

    public UpdateManager(Activity activity, ApkInfo apkInfo) {
        this.activity = activity;
        this.apkInfo = apkInfo;
        apkInfo.appPath = activity.getExternalFilesDir("upload") + File.separator + apkInfo.appName + ".apk";
    }

    public void showUpdateDialogFragment() {
        UpdateFragment1 fragment = new UpdateFragment1();
        Bundle bundle = new Bundle();
        bundle.putSerializable("apkInfo", apkInfo);
        fragment.setArguments(bundle);
        fragment.show(activity.getFragmentManager(), "UpdateManager");
    }

    /**
     * @return true when the APK must be downloaded, false when the file at appPath is at least
     * apkInfo.versionCode and can be installed as it is
     */
    public static boolean checkLocalFile(Activity activity, ApkInfo apkInfo) {
        if (!new File(apkInfo.appPath).isFile()) {
            return true;
        }
        PackageInfo info = activity.getPackageManager().getPackageArchiveInfo(apkInfo.appPath, 0);
        FLogger.d("jy_sdk", "local apk versionCode:" + (info == null ? "none" : info.versionCode) + ", need:" + apkInfo.versionCode);
        return info == null || info.versionCode < apkInfo.versionCode;
    }

    public static boolean checkLocalInstalledApp(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
