/*
 * init stores the application and opens the ApkAdDbUtils database. startTask then works on a
 * ThreadManager worker: it reads every stored row and checks each package against the
 * PackageManager. For each installed package it uploads an analytics record and deletes the row.
 */
package jy.sdk.gamesdk.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.db.ApkAdDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;

/**
 * Reports promoted APKs (downloaded earlier, rows of ApkAdDbUtils) that have been installed since,
 * then drops their rows.
 */
public class ApkAdChecker {

    private static ApkAdChecker instance;
    private Context context;

    private ApkAdChecker(Context context) {
        this.context = context;
    }

    public static void init(Application application) {
        // Each call replaces the instance; getInstance returns null until the first call.
        instance = new ApkAdChecker(application);
        ApkAdDbUtils.init(application);
    }

    public static ApkAdChecker getInstance() {
        return instance;
    }

    public void startTask() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<DataInfo> list = ApkAdDbUtils.getInstance().queryAll();
                PackageManager pm = context.getPackageManager();
                for (DataInfo row : list) {
                    String pkg = row.getExtend1();
                    try {
                        pm.getPackageInfo(pkg, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // Not installed: the row stays, so a later startTask checks it again.
                        continue;
                    }
                    FLogger.d("jy_sdk", "promoted app installed:" + pkg);
                    // The upload carries module 1, code 7 and the row's first six extend values;
                    // extend7 to extend10 are not sent.
                    ApiClient.getInstance().sdkDataUpload(context, new DataInfo(1, 7, pkg, row.getExtend2(),
                            row.getExtend3(), row.getExtend4(), row.getExtend5(), row.getExtend6()));
                    // The loop walks the list queryAll built, so deleting rows here does not
                    // change it.
                    ApkAdDbUtils.getInstance().deleteByPackage(pkg);
                }
            }
        });
    }
}
