/*
 * Downloads the apk described by the ApkInfo argument as soon as the view is built. Reported
 * progress drives the progress bar and a percentage label. The completion callback closes the
 * dialog. On failure it shows a toast and reopens the update prompt through UpdateManager.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.DownloadManager;
import jy.sdk.gamesdk.update.UpdateManager;

public class UpdateFragment2 extends BaseDialogFragment {

    @Override
    public void initView(View parent) {
        final TextView tv_update_tip = (TextView) parent.findViewById(ResUtils.getInstance().getIdResByName("tv_update_tip"));
        final ProgressBar progressBar = (ProgressBar) parent.findViewById(ResUtils.getInstance().getIdResByName("pb_update_progress"));
        ApkInfo apkInfo = (ApkInfo) getArguments().getSerializable("apkInfo");
        // The listener is attached at construction, so progress and completion reach this dialog's
        // views from the first report.
        DownloadManager downloadManager = new DownloadManager(mActivity, apkInfo, new DownloadManager.DownloadStateListener() {
            @Override
            public void onDownloadProgress(int progress) {
                // Values outside 0 to 100 are ignored. A report of 101 or -1 leaves both the bar
                // and the label unchanged, while 42 sets the bar to 42 and the label to 42%.
                if (progress <= 100 && progress >= 0) {
                    progressBar.setProgress(progress);
                    tv_update_tip.setText("已下载  (" + progress + "%)");
                }
            }

            @Override
            public void onComp(boolean isSuc, ApkInfo apkInfo, Exception e) {
                // Success only closes the dialog; no install call is made here. Failure closes it
                // with a toast and shows the update prompt again, so the download can be retried.
                if (isSuc) {
                    UpdateFragment2.this.dismiss();
                } else {
                    UIUtil.toastShortOnMain(mActivity, "~更新错误");
                    FLogger.d(TAG, "error...");
                    UpdateFragment2.this.dismiss();
                    // The retry prompt is built from the ApkInfo passed to the callback, not from
                    // this fragment's argument.
                    new UpdateManager(mActivity, apkInfo).showUpdateDialogFragment();
                }
            }
        }, true);
        // The download starts right away in initView, with no user action between showing the
        // dialog and downloading.
        downloadManager.start();
    }

    @Override
    public String getLayoutName() {
        return "jy_update_download";
    }

}
