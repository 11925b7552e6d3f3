/*
 * Robolectric test of a whole forced update. The prompt appears in place of the init success
 * callback, the download shows its progress in UpdateFragment2, and the install permission is
 * first refused and then granted through the system settings. The install intent must then point
 * at the saved file. Because UpdateFragment2 is removed once the download ends, its view is
 * captured through a fragment lifecycle callback, and the saved file is finally compared byte for
 * byte with the served apk.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jy.sdk.gamesdk.ui.UpdateFragment1;
import jy.sdk.gamesdk.ui.UpdateFragment2;
import jy.sdk.gamesdk.update.Jy_OPermissionActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends PayUpdateExitSteps {

    // Update prompt instead of initSuc, download with progress, install permission, install intent.
    @Test
    public void forcedUpdate() throws Exception {
        // 8 << 20 is 8,388,608 bytes. Seed 7 makes the content repeatable, and the last line
        // compares the saved file against it.
        byte[] apk = new byte[8 << 20];
        new Random(7).nextBytes(apk);
        UpdateFragment1 prompt = updatePrompt(apk);
        assertEquals("发现新版本 2.0", ((TextView) view(prompt, "tv_update_tip")).getText().toString());
        // Collects UpdateFragment2's view as it is created, because by the time awaitStart returns
        // the fragment is removed (checked below) and can no longer be looked up.
        List<View> shown = new ArrayList<View>();
        activity.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof UpdateFragment2) {
                    shown.add(v);
                }
            }
        }, false);
        click(prompt, "tv_update_now");
        awaitStart();
        ProgressBar bar = shown.get(0).findViewById(id("pb_update_progress"));
        TextView tip = shown.get(0).findViewById(id("tv_update_tip"));
        assertTrue(bar.getProgress() > 0);
        // For example, a progress of 42 must read "已下载  (42%)", with two spaces before the
        // parenthesis.
        assertEquals("已下载  (" + bar.getProgress() + "%)", tip.getText().toString());
        assertNull(fragment(activity, UpdateFragment2.class));
        // No init success has been logged, even after the download.
        assertFalse(hostLog("收到回调初始化成功"));

        Jy_OPermissionActivity perm = next(activity, Jy_OPermissionActivity.class);
        String[] asked = shadowOf(perm).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES, asked[0]);
        // Drops any intent started for result before the dialog, so the call after the dialog
        // returns the settings intent.
        shadowOf(perm).getNextStartedActivityForResult();
        // The refusal brings up the alert dialog, whose positive button opens the settings screen.
        perm.onRequestPermissionsResult(Jy_OPermissionActivity.INSTALL_PACKAGES_REQUESTCODE, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(perm).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The settings screen is opened for this package, as package:<name>.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Returning RESULT_OK from the settings screen makes the permission activity finish.
        shadowOf(perm).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(perm.isFinishing());

        // The install intent is started from the game activity, not from the permission activity.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file is shared through a content uri of the provider <package>.jyfileprovider, with
        // read permission granted to the installer.
        assertEquals(app.getPackageName() + ".jyfileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The uri's last segment names the file under the external files dir "upload".
        File saved = new File(app.getExternalFilesDir("upload"), install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }
}
