/*
 * Opens the system package installer for the apk at info.appPath and chooses how by Android
 * version. Below 7.0 it passes a plain file uri. On 7.0 and 7.1 it passes a content uri from
 * JyFileProvider with a read grant. On 8.0 and later it takes the same content-uri path once the
 * app may request installs, and otherwise launches a permission activity with a callback that
 * retries. Each path catches its own exception and reports it through ApiClient with a different
 * second argument (7, 8 or 9).
 */
package jy.sdk.gamesdk.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;

import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.DataInfo;

/**
 * apk安装工具类
 */


public class InstallUtil {

    private static String TAG = "jy_sdk";

    /**
     * Being static and synchronized, calls from any thread are serialised on the class; it only
     * starts the installer and returns before installation finishes.
     */
    public synchronized static void callInstall(Activity activity, ApkInfo info) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            //7.0以下安装
            installForM(activity, info);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //7.0 7.1安装
            installForN(activity, info);
        } else {
            //是否有安装位置权限(8.0以上版本)
            installForO(activity, info);
        }
    }

    /**
     * 8.0版本及以上的安装
     *
     * @param activity
     * @param info
     */
    @SuppressLint("NewApi")
    private static void installForO(Activity activity, ApkInfo info) {
        try {
            Log.e(TAG, "8.0及以上安装");
            boolean canInstall = activity.getPackageManager().canRequestPackageInstalls();
            Log.e(TAG, "是否允许安装:" + canInstall);
            if (canInstall) {
                installForN(activity, info);
            } else {
                // The listener is static and must be set before the permission activity starts,
                // because that activity reads it when the result arrives; a later call replaces
                // any earlier listener.
                Jy_OPermissionActivity.listener =
                        new Jy_OPermissionActivity.AndroidOInstallPermissionListener() {
                            @Override
                            public void permissionSuccess() {
                                Log.i(TAG, "授权成功");
                                // On a grant the content-uri install is reused, with activity and
                                // info captured from this call.
                                installForN(activity, info);
                            }

                            @Override
                            public void permissionFail() {
                                Log.i(TAG, "授权失败");
                            }
                        };

                activity.startActivity(new Intent(activity, Jy_OPermissionActivity.class));
            }
        } catch (Exception e) {
            ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(2,
                    9, e.toString(), info.resTag, info.url, info.callMethod));
            e.printStackTrace();
        }
    }

    /**
     * 7.0 7.1版本的安装
     *
     * @param activity
     * @param info
     */
    private static void installForN(Activity activity, ApkInfo info) {
        Log.e(TAG, "7.0和7.1安装");
        File file = new File(info.appPath);
        Uri apkUri = null;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the installer open the content uri, which it couldn't otherwise
            // read.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Log.i(TAG, "getPackageName:" + activity.getPackageName());
            // The authority is the host package name plus ".jyfileprovider", so it has to match
            // the authority under which the provider is registered for a uri to be produced.
            apkUri = JyFileProvider.getUriForFile(activity, activity.getPackageName() + ".jyfileprovider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } catch (Exception e) {
            ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(2,
                    8, e.toString(), info.resTag, info.url, info.callMethod));
            e.printStackTrace();
        }
    }

    /**
     * 7.0以下的安装
     *
     * @param activity
     * @param info
     */
    private static void installForM(Activity activity, ApkInfo info) {
        try {
            Log.e(TAG, "7.0以下安装");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A file uri works only on these older versions; from 7.0 on, passing a file uri to
            // another app throws, which is why the other paths use a content uri.
            intent.setDataAndType(Uri.fromFile(new File(info.appPath)),
                    "application/vnd.android.package-archive");
            activity.startActivity(intent);
        } catch (Exception e) {
            ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(2,
                    7, e.toString(), info.resTag, info.url, info.callMethod));
            e.printStackTrace();
        }
    }
}
