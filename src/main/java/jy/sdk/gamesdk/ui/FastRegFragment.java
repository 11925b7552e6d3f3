/*
 * Shows the account and password generated by fast registration, taken from the arguments "name"
 * and "pwd". The user can cancel or save a screenshot of the dialog. On API 23 and up, saving
 * first requests WRITE_EXTERNAL_STORAGE, and onRequestPermissionsResult finishes the save when the
 * grant arrives. Any dismissal fires the listener set in initView, which reports registration and
 * login success using "userId" and "sid" and then finishes the host activity.
 */
package jy.sdk.gamesdk.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.PermissionUtils;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.utils.ScreenShot;

public class FastRegFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Cached at click time so the permission callback, which has no view argument, can still take
     * the screenshot.
     */
    private View view;

    @Override
    public void onClick(View v) {
        view = getView();
        int viewId = v.getId();
        if (viewId == ResUtils.getInstance().getIdResByName("tv_cancel")) {
            dismiss();
        }else if(viewId == ResUtils.getInstance().getIdResByName("tv_store_image")){
            // A false result, which is always the case below API 23, saves the screenshot at once.
            // A true result defers saving and dismissal to onRequestPermissionsResult.
            boolean ret = requestPermission(v);
            if (!ret) {
                ScreenShot screenShot = new ScreenShot(mActivity);
                // The file is named from the current epoch milliseconds, giving "<millis>.png".
                screenShot.viewShot(view,System.currentTimeMillis() + ".png");
                dismiss();
            }
        }

    }

    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's storage request.
     */
    private  int REQUEST_CODE = 111;
    
    private boolean requestPermission(View v) {
        boolean ret =false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ret = PermissionUtils.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FLogger.d(TAG, "onRequestPermissionsResult " + requestCode);
        FLogger.d(TAG, Arrays.toString(permissions));
        FLogger.d(TAG, Arrays.toString(grantResults));
        if (requestCode == REQUEST_CODE) {
            boolean granted = true;
            // Every entry must be granted. An empty result array leaves granted as true, because
            // the loop never runs.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                FLogger.d(TAG, "已全部授权");
                // view is set by the click that started the request; if it is null, only the
                // dismissal happens.
                if (view != null) {
                    ScreenShot screenShot = new ScreenShot(mActivity);
                    screenShot.viewShot(view,System.currentTimeMillis() + ".png");
                }

                dismiss();
            } else {
                // On denial the dialog stays open, so the user can retry or cancel.
                UIUtil.toastShortOnMain(mActivity, "未获取权限, 保存失败!");
            }
        }
    }

    @Override
    public void initView(View view) {
        //点击事件
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_cancel")).setOnClickListener(FastRegFragment.this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_store_image")).setOnClickListener(FastRegFragment.this);
        //显示信息
        TextView tv_account_pre = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_account_pre"));
        tv_account_pre.setText("您的" + GameService.initInfo.sdkTopicName + "账号是:");
        //显示信息
        TextView tv_password_pre = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_password_pre"));
        tv_password_pre.setText("您的" + GameService.initInfo.sdkTopicName + "密码是:");
        //显示信息
        TextView tv_fast_username = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_fast_username"));
        tv_fast_username.setText(getArguments().getString("name"));
        //显示信息
        TextView tv_fast_password = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_fast_password"));
        tv_fast_password.setText(getArguments().getString("pwd"));

        // This fires on every dismissal, whether from cancel, a direct save or a save after the
        // permission grant, so closing this dialog always completes login and finishes mActivity.
        setFragmentDismissListener(new OnFragmentDismissListener() {

            @Override
            public void onFragmentDismiss(int type) {
                //通知注册与登录成功, 并关闭登录页面
                LoginActivity.onReg("fast", getArguments().getString("userId"));
                LoginActivity.onLoginSuc(getArguments().getString("sid"), getArguments().getString("userId"));

                mActivity.finish();
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "jy_fast_register_succcess";
    }

}
