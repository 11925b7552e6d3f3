/*
 * Checks the exit flow. Before init completes, onExit shows an alert whose negative button gives
 * exit status -1 with no host exit callback, and whose positive button gives status 0, the
 * callback and a finishing activity. Once the permission is granted and init succeeds, onExit
 * shows the exit dialog: its ad, gift and introduction views open the account centre at indexTypes
 * 6, 1 and 5, the ad passing the server's link as ext, and its exit view gives status 0 and one
 * more callback.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.ui.ExitDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class ExitTest extends PayUpdateExitSteps {

    // NoticeDialog before init (continue / exit), then the exit dialog with the server's ad, its links and exit.
    @Test
    public void exit() throws Exception {
        plugin.initApplication(activity);
        plugin.initActivity(activity);
        // Init first asks for READ_PHONE_STATE, which is not granted here, so init does not
        // succeed yet.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Discards the activity started during init, so later next() calls see only those the exit
        // flow starts.
        shadowOf(activity).getNextStartedActivity();
        plugin.onExit(null);
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出", shadowOf(ask).getTitle().toString());
        assertEquals("继续游戏", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button must neither exit nor reach the host's exit callback.
        assertEquals(-1, exitStatus(() -> {
            ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertFalse(hostLog("收到回调退出"));
        plugin.onExit(null);
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出游戏", again.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(0, exitStatus(() -> {
            again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertTrue(hostLog("收到回调退出"));
        assertTrue(activity.isFinishing());

        // Ad link the server gives the exit dialog; it returns as ext in the centre URL.
        server.exitAdLink = "http://ad.example/spring";
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Delivers the grant to the plug-in activity, which lets init go on to success.
        pluginActivity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> hostLog("收到回调初始化成功"));
        login();
        Uri ad = exitLink("iv_ad");
        assertEquals("6", ad.getQueryParameter("indexType"));
        assertEquals("http://ad.example/spring", ad.getQueryParameter("ext"));
        assertEquals("1", exitLink("tv_gift").getQueryParameter("indexType"));
        assertEquals("5", exitLink("tv_introduction").getQueryParameter("indexType"));
        plugin.onExit(null);
        idle();
        ExitDialogFragment dialog = fragment(activity, ExitDialogFragment.class);
        // Earlier exit callbacks are counted, since the first alert already logged one.
        int before = hostLines("收到回调退出").size();
        assertEquals(0, exitStatus(() -> click(dialog, "tv_exit")));
        assertEquals(before + 1, hostLines("收到回调退出").size());
    }

    /**
     * Opens the exit dialog, waits for its ad image, clicks the view and returns the centre URL;
     * the dialog is closed once the centre opens.
     */
    private Uri exitLink(String id) {
        plugin.onExit(null);
        idle();
        ExitDialogFragment dialog = fragment(activity, ExitDialogFragment.class);
        ImageView ad = view(dialog, "iv_ad");
        waitFor(() -> ad.getDrawable() != null);
        click(dialog, id);
        AccountActivity center = next(activity, AccountActivity.class);
        assertFalse(dialog.isAdded());
        return Uri.parse(center.getIntent().getStringExtra("url"));
    }
}
