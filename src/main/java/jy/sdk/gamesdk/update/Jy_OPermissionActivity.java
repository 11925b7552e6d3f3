/*
 * A screen without a layout that asks for the unknown-sources install permission on 8.0 and later
 * and reports the outcome through the static listener, which the caller sets before starting it.
 * onCreate asks at runtime, and a grant calls permissionSuccess. A denial shows a dialog: its
 * settings button opens this app's unknown-sources page, and its cancel button reports failure.
 * Returning from that page reports success only for RESULT_OK, and then the activity finishes.
 */
package jy.sdk.gamesdk.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * 8.0安装权限申请
 */


@SuppressLint("NewApi")
public class Jy_OPermissionActivity extends Activity {
    public static final int INSTALL_PACKAGES_REQUESTCODE = 1;
    /**
     * Static so that InstallUtil can hand over a callback before starting this activity; it stays
     * set after the activity finishes until it is replaced.
     */
    public static AndroidOInstallPermissionListener listener;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //8.0申请安装权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The same request code is reused for the settings page opened from the dialog, and
            // both result methods check it.
            requestPermissions(
                    new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                    INSTALL_PACKAGES_REQUESTCODE);

        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE) {
            // An empty grantResults, which the platform returns when the request is interrupted,
            // counts as a denial and shows the dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限允许
                Log.d("jy_sdk", "动态申请成功");
                if (listener != null) {
                    listener.permissionSuccess();
                    finish();

                }

            } else {
                //权限拒绝 弹对话框
                Log.d("jy_sdk", "动态申请失败,弹对话框");
                showDialog();

            }
        }
    }

    private void showDialog() {
        new AlertDialog.Builder(this);
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle("安装提示");
        builder.setMessage("为了正常安装此app,请点击设置按钮,允许安装未知来源应用");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startInstallPermissionSettingActivity();
                // The activity stays open after the settings page starts, so onActivityResult can
                // report the outcome and then finish it.
                mAlertDialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.permissionFail();
                }
                mAlertDialog.dismiss();
                finish();
            }
        });
        mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    /**
     * 跳转到允许安装未知来源应用的设置页
     */
    public void startInstallPermissionSettingActivity() {
        // ACTION_MANAGE_UNKNOWN_APP_SOURCES with a package uri opens the setting for this app
        // only.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, INSTALL_PACKAGES_REQUESTCODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code or request code reports failure.
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE && resultCode == RESULT_OK) {
            if (listener != null) {
                listener.permissionSuccess();
            }
        } else {
            if (listener != null) {
                listener.permissionFail();
            }
        }
        // Finishes whatever the outcome, so the blank screen doesn't stay on top.
        finish();

    }

    public interface AndroidOInstallPermissionListener {
        void permissionSuccess();

        void permissionFail();
    }
}
