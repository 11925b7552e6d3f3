/*
 * Robolectric test of a failed update download. The server is stopped after the update prompt
 * shows, so tapping update must fall back to a browser view of the same url, show two toasts and
 * leave the prompt on screen.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jy.sdk.gamesdk.ui.UpdateFragment1;
import jy.sdk.gamesdk.ui.UpdateFragment2;

@RunWith(RobolectricTestRunner.class)
public class UpdateFailTest extends PayUpdateExitSteps {

    // Rule: the update download fails (server gone) -> toast, browser download of the update url, the prompt back to retry.
    @Test
    public void updateDownloadFails() {
        // The 4096 bytes are never fetched, since the server stops before the tap.
        UpdateFragment1 prompt = updatePrompt(new byte[4096]);
        // Built before stop(), as the url the browser intent must carry.
        String url = server.getBaseUrl() + "/download/game-2.apk";
        server.stop();
        click(prompt, "tv_update_now");
        awaitStart();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(url, browser.getDataString());
        assertTrue(ShadowToast.showedToast("下载出现错误,请尝试用浏览器下载"));
        assertTrue(ShadowToast.showedToast("~更新错误"));
        // The progress fragment is gone and the prompt fragment is back, ready for a retry.
        assertNull(fragment(activity, UpdateFragment2.class));
        assertNotNull(fragment(activity, UpdateFragment1.class));
    }
}
