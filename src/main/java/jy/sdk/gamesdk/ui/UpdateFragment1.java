/*
 * Shows the update prompt text from the ApkInfo argument. On tap, UpdateManager.checkLocalFile
 * decides the next step: true opens UpdateFragment2 with the same ApkInfo to download it, and
 * false calls InstallUtil.callInstall directly. Either way this prompt is dismissed.
 */
package jy.sdk.gamesdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.update.ApkInfo;
import jy.sdk.gamesdk.update.InstallUtil;
import jy.sdk.gamesdk.update.UpdateManager;

public class UpdateFragment1 extends BaseDialogFragment {

    @Override
    public void initView(View parent) {
        TextView tv_update_tip = (TextView) parent.findViewById(ResUtils.getInstance().getIdResByName("tv_update_tip"));
        final TextView tv_update_now = (TextView) parent.findViewById(ResUtils.getInstance().getIdResByName("tv_update_now"));
        // The caller must put a Serializable ApkInfo under apkInfo in the arguments, because its
        // upTrip text is read immediately.
        final ApkInfo apkInfo = (ApkInfo) getArguments().getSerializable("apkInfo");
        tv_update_tip.setText(apkInfo.upTrip);
        tv_update_now.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isUpdate = UpdateManager.checkLocalFile(mActivity, apkInfo);
                // A true result leads to the download dialog and a false one to installing
                // straight away. Both paths close this prompt afterward.
                if (isUpdate) {
                    UpdateFragment2 update2 = new UpdateFragment2();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("apkInfo", apkInfo);
                    update2.setArguments(bundle);
                    // The download dialog cannot be cancelled by the back key or an outside touch,
                    // so it stays up until the download callback dismisses it.
                    update2.setCancelable(false);
                    update2.show(UpdateFragment1.this.getFragmentManager(), "UpdateFragment1");
                    UpdateFragment1.this.dismiss();
                } else {
                    InstallUtil.callInstall(mActivity, apkInfo);
                    UpdateFragment1.this.dismiss();
                }
            }
        });

    }

    @Override
    public String getLayoutName() {
        return "jy_update_tips";
    }

}
