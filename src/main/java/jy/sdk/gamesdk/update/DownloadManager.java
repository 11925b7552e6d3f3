/*
 * Downloads an apk described by an ApkInfo with the okdownload library and passes the result on.
 * start first clears the target directory, then enqueues a task. The task's listener turns byte
 * offsets into a percent for the DownloadStateListener. When the task ends, it either launches the
 * installer through InstallUtil and reports success, or optionally opens the url in a browser and
 * reports failure. The directory comes from appPath and the file name from appName plus ".apk", so
 * the two must name the same file for the installer to find it.
 */
package jy.sdk.gamesdk.update;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.List;
import java.util.Map;

import jy.sdk.common.utils.misc.UIUtil;

/**
 * 下载操作
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DownloadManager {


    /**
     * 日志tag
     */
    private String TAG = "jy_sdk";
    private Activity activity;
    private ApkInfo info;


    /**
     * When true, an unsuccessful download also shows a toast and hands the url to a browser; the
     * listener is told of the failure either way.
     */
    private boolean tryBrowser;

    public DownloadManager(Activity activity, ApkInfo info, DownloadStateListener downloadStateListener, boolean tryBrowser) {
        this.activity = activity;
        this.info = info;
        this.downloadStateListener = downloadStateListener;
        this.tryBrowser = tryBrowser;
    }

    private DownloadStateListener downloadStateListener;

    /**
     * synchronized only keeps two start calls on the same instance from overlapping; the download
     * itself runs asynchronously once enqueue returns.
     */
    public synchronized void start() {
        //使用okdownload
        byOkdownload();
    }

    /**
     * 使用okdownload框架
     */
    private void byOkdownload() {

        final File file = new File(info.appPath);
        // Every file in the apk's parent directory is deleted here, not only the apk itself, so
        // nothing from an earlier download is left in that directory.
        clearDir(file);

        DownloadTask task = new DownloadTask.Builder(info.url, file.getParentFile())
                .setFilename(info.appName + ".apk")
                // the minimal interval millisecond for callback progress
                .setMinIntervalMillisCallbackProcess(30)
                // skip the download if the task has already been completed in the past.
                .setPassIfAlreadyCompleted(true)
                .build();


        task.enqueue(new DownloadListener4WithSpeed() {
            // Set in infoReady and read by progress; it holds the whole length of the download in
            // bytes.
            private long totalLength;

            @Override
            public void taskStart(DownloadTask task) {
                Log.i(TAG, "taskStart");
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
                Log.i(TAG, "connectStart");
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
                Log.i(TAG, "connectEnd");
            }

            @Override
            public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {
                totalLength = info.getTotalLength();
                Log.i(TAG, "infoReady totalLength:" + totalLength);
            }

            @Override
            public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                if (downloadStateListener != null) {
                    // The offset becomes a whole percent through float maths: 512 of 2048 bytes
                    // gives 0.25 * 100 = 25.
                    int progress = (int) (currentOffset * 1.f / totalLength * 100);
                    downloadStateListener.onDownloadProgress(progress);
                }
            }

            @Override
            public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
                Log.i(TAG, "blockEnd");
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                Log.i(TAG, "taskEnd cause:" + cause.toString());
                if (null != realCause)
                    realCause.printStackTrace();

                // Any end cause other than COMPLETED, such as an error or a cancellation, takes
                // the failure branch.
                if (cause == EndCause.COMPLETED) {
                    // Inside this anonymous listener, info here is the outer ApkInfo field, not
                    // the BreakpointInfo parameter of infoReady, so the install and the report use
                    // the apk description.
                    InstallUtil.callInstall(activity, info);
                    if (downloadStateListener != null) {
                        downloadStateListener.onComp(true, info, realCause);
                    }
                } else {
                    if (tryBrowser) {
                        UIUtil.toastShortOnMain(activity, "下载出现错误,请尝试用浏览器下载");
                        downloadByBrowser();
                    }
                    if (downloadStateListener != null) {
                        downloadStateListener.onComp(false, info, realCause);
                    }
                }
            }
        });
    }

    /**
     * 清空保存目录
     *
     * @param file 文件
     */
    private void clearDir(File file) {
        // listFiles returns null when the parent isn't a readable directory, and then nothing is
        // deleted; File.delete also fails silently on directories that still hold files.
        final File[] files = file.getParentFile().listFiles();

        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * 启动浏览器下载
     */
    private void downloadByBrowser() {
        try {
            Log.e(TAG, "通过浏览器创建下载任务");
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // The raw url goes to whichever app handles ACTION_VIEW for it; the catch keeps a
            // missing handler from throwing out of taskEnd.
            intent.setData(Uri.parse(info.url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载监听
     */
    public interface DownloadStateListener {
        /**
         * 下载完成回调
         *
         * @param success 是否成功
         * @param info    信息
         * @param e       异常
         */
        void onComp(boolean success, ApkInfo info, Exception e);

        /**
         * 下载进度回调
         */
        void onDownloadProgress(int progress);
    }

}
