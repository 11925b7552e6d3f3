/*
 * Starts downloads or installs of promoted apks on request, either from a JSON description or from
 * a bare url. Each request builds an ApkInfo whose file name is the MD5 of the url and reports a
 * first event through ApiClient. It then ignores urls already in the static map of running
 * downloads and asks UpdateManager.checkLocalFile whether to download. A download runs through
 * DownloadManager with the shared downloadStateListener, which removes the url from the map and
 * reports success or failure. On success it also stores a record through ApkAdDbUtils.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.db.ApkAdDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;

import org.json.JSONObject;

/**
 * 推广工具类
 */
public class Spread {


    private Activity activity;

    public Spread(Activity activity) {
        this.activity = activity;
    }

    /**
     * Static, so every Spread instance sees the same running downloads; the keys are urls, added
     * once a download starts and removed in onComp.
     */
    private static HashMap<String, ApkInfo> map = new HashMap<>();

    /**
     * @param apkInfoJson apk信息(json)
     * @param tag        标签
     * @param callMethod 回调
     */
    public void spreadAppByApkInfo(String apkInfoJson, String tag, String callMethod) {
        // Declared outside the try so the catch can report them; they stay empty if parsing fails
        // before they are assigned.
        String packageName = "";
        String realUrl = "";
        try {

            FLogger.d("jy_sdk", "installApp:" + apkInfoJson);
            JSONObject object = new JSONObject(apkInfoJson);
            ApkInfo info = new ApkInfo();
            // getString throws when url or packageName is missing, which ends in the catch, while
            // a missing versionCode just becomes 0 through optInt.
            info.url = realUrl = object.getString("url");
            info.packageName = packageName = object.getString("packageName");

            info.versionCode = object.optInt("versionCode");

            // Naming the file by the url's MD5 gives each url one fixed path, so repeated requests
            // for the same url use the same file.
            info.appName = MD5Provider.md5string(info.url);

            info.appPath = activity.getExternalFilesDir("upload").getAbsolutePath()
                    + File.separator + info.appName + ".apk";

            info.resTag = tag;
            info.callMethod = callMethod;


            ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 1, info.packageName, activity.getPackageName(), tag, info.url, callMethod));

            //正在下载就不必要再下载了
            if (map.containsKey(info.url)) {
                FLogger.d("jy_sdk", "正在下载中...");
                UIUtil.toastShortOnMain(activity, "正在下载中...");
                return;
            }

            // 下载文件
            if (UpdateManager.checkLocalFile(activity, info)) {
                //开始下载
                DownloadManager downloadManager = new DownloadManager(activity, info, downloadStateListener, false);
                downloadManager.start();
                UIUtil.toastOnMain(activity, "开始下载~");
                // The url is marked as running only after start returns; onComp removes it whether
                // the download succeeded or not.
                map.put(info.url, info);

                //上传数据
                ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 2, info.packageName, activity.getPackageName(), tag, info.url, callMethod));
            } else {
                //本地安装
                InstallUtil.callInstall(activity, info);
                // This is the branch where checkLocalFile returned false: the apk at appPath is
                // installed directly, and the url is never added to map.
                ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 3, info.packageName, activity.getPackageName(), tag, info.url, callMethod));
            }

        } catch (Exception e) {
            UIUtil.toastShortOnMain(activity, "下载出现异常" + e.getMessage());
            ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 5, packageName, activity.getPackageName(), tag, realUrl, callMethod, e.toString()));
            e.printStackTrace();
        }


    }

    /**
     * 下载监听
     */
    private DownloadManager.DownloadStateListener downloadStateListener = new DownloadManager.DownloadStateListener() {


        @Override
        public void onComp(boolean success, ApkInfo info, Exception e) {
            // Removed before any reporting, so the same url can be requested again once this
            // download has ended.
            map.remove(info.url);
            // A bare-url request has no packageName, so the label used by spreadAppOnlyUrl takes
            // its place for reporting.
            if (TextUtils.isEmpty(info.packageName))
                info.packageName = "只提供链接下载";

            if (success) {
                // One timestamp is shared by the uploaded event and the stored record, so the two
                // match.
                long nowTime = System.currentTimeMillis();
                ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 4, info.packageName,
                        activity.getPackageName(), info.resTag, info.url, info.callMethod, nowTime + ""));
                ApkAdDbUtils.getInstance().addData(new DataInfo(1, 6, info.packageName,
                        activity.getPackageName(), info.resTag, info.url, info.callMethod, nowTime + ""));
            } else
                ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 5, info.packageName,
                        activity.getPackageName(), info.resTag, info.url, info.callMethod, e == null ? "" : e.toString()));
        }

        @Override
        public void onDownloadProgress(int progress) {

        }


    };

    /**
     * 下载apk链接
     *
     * @param url        下载链接
     * @param tag        下载标签
     * @param callMethod 回调方法
     */
    public void spreadAppOnlyUrl(String url, String tag, String callMethod) {
        try {
            if (TextUtils.isEmpty(url)) {
                UIUtil.toastShortOnMain(activity, "链接为空");
                return;
            }
            // The check is case-sensitive and sees the whole string, so a url such as
            // ...app.apk?x=1 is rejected.
            if (!url.endsWith(".apk")) {
                UIUtil.toastShortOnMain(activity, "链接不是以apk结尾");
                return;
            }
            ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 1, "只提供链接下载", activity.getPackageName(), tag, url, callMethod));

            //正在下载就不必要再下载了
            if (map.containsKey(url)) {
                FLogger.d("jy_sdk", "正在下载中...");
                UIUtil.toastShortOnMain(activity, "正在下载中...");
                return;
            }

            ApkInfo info = new ApkInfo();
            info.url = url;
            // No version is known for a bare url, so the largest int is set before checkLocalFile
            // sees info.
            info.versionCode = Integer.MAX_VALUE;
            info.appName = MD5Provider.md5string(info.url);
            info.appPath = activity.getExternalFilesDir("upload").getAbsolutePath()
                    + File.separator + info.appName + ".apk";

            info.resTag = tag;
            info.callMethod = callMethod;

            // 下载文件
            if (UpdateManager.checkLocalFile(activity, info)) {
                //开始下载
                DownloadManager downloadManager = new DownloadManager(activity, info, downloadStateListener, false);
                // Runs only when checkLocalFile returns true; unlike the JSON path, a false result
                // neither downloads nor installs, so only the first event is sent.
                downloadManager.start();
                UIUtil.toastOnMain(activity, "开始下载~");
                map.put(info.url, info);

                ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 2, "只提供链接下载", activity.getPackageName(), tag, url, callMethod));
            }
        } catch (Exception e) {
            UIUtil.toastShortOnMain(activity, "下载出现异常" + e.getMessage());
            e.printStackTrace();
            ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(1, 5, "只提供链接下载", activity.getPackageName(), tag, url, callMethod, e.toString()));
        }
    }
}
