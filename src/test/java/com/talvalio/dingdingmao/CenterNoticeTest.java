/*
 * Checks each notice path: an init notice shown as a marquee, a heartbeat image notice and a
 * heartbeat H5 notice. Clicking a notice opens the account centre at indexType 6 with the jump
 * link as ext, and the server records the notice as push type, notice id and action type. The H5
 * web view keeps links on the server's base URL and hands other sites to a started activity. It
 * ends with a marquee whose window view is removed before NoticeMarqueeView.remove, checking that
 * the next one still shows.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.ui.NoticeH5Fragment;
import jy.sdk.gamesdk.ui.NoticeImgFragment;
import jy.sdk.gamesdk.widget.NoticeMarqueeView;

@RunWith(RobolectricTestRunner.class)
public class CenterNoticeTest extends CenterFixture {

    // Init notice as marquee, heartbeat notices as image and H5 (other sites leave its web view); clicks open the account centre and send the record.
    @Test
    public void noticesByType() throws Exception {
        // Jump link sent with the notices; it returns URL-encoded in the centre's URL.
        String act = server.getBaseUrl() + "/act?id=9";
        server.config.put("htSec", "1");
        server.config.put("ht", "1");
        server.setInitNotice(1, 1, "开服活动今晚八点开启", act);
        init();
        phoneLogin(PHONE);
        NoticeMarqueeView marquee = windowView(NoticeMarqueeView.class);
        assertEquals("开服活动今晚八点开启", text(marquee));
        marquee.performClick();
        assertFalse(NoticeMarqueeView.isShowing);
        assertCentre(act);
        waitFor(() -> server.noticeRecords.size() == 1);
        // Each click in this test yields action type 2.
        assertEquals("1/1/2", record(0));

        // Type 2 carries an image URL, shown after the next heartbeat as an image fragment.
        server.pushNotice(2, 1, server.getBaseUrl() + "/logo.png", act);
        idle(61000);
        waitFor(() -> fragment(activity, NoticeImgFragment.class) != null);
        NoticeImgFragment img = fragment(activity, NoticeImgFragment.class);
        waitFor(() -> ((ImageView) view(img, "iv_ad")).getDrawable() != null);
        click(img, "iv_ad");
        assertCentre(act);
        waitFor(() -> server.noticeRecords.size() == 2);
        assertEquals("2/2/2", record(1));
        // The click also closes the image fragment.
        assertNull(fragment(activity, NoticeImgFragment.class));

        server.pushNotice(3, 0, server.getBaseUrl() + "/agreement", "");
        idle(61000);
        waitFor(() -> fragment(activity, NoticeH5Fragment.class) != null);
        android.webkit.WebView h5 = webView(fragment(activity, NoticeH5Fragment.class).getView());
        assertEquals(server.getBaseUrl() + "/agreement", org.robolectric.Shadows.shadowOf(h5).getLastLoadedUrl());
        WebViewClient client = org.robolectric.Shadows.shadowOf(h5).getWebViewClient();
        // false keeps a base-URL link in the web view; true, with the activity started for the
        // other site, hands that link outward.
        assertFalse(client.shouldOverrideUrlLoading(h5, server.getBaseUrl() + "/act?id=3"));
        assertTrue(client.shouldOverrideUrlLoading(h5, "http://news.example/notice"));
        assertEquals("http://news.example/notice", org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        // Two touch-ups on the web view yield exactly one record, as the wait and the check after
        // a further second show.
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            h5.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        waitFor(() -> server.noticeRecords.size() == 3);
        assertEquals("3/3/2", record(2));
        idle(1000);
        assertEquals(3, server.noticeRecords.size());

        // a marquee whose window is already gone when it is removed: the next one still shows
        NoticeMarqueeView.show(activity, "今晚维护", null);
        idle();
        // Takes the marquee's view out of the window directly, so remove below finds it already
        // gone.
        activity.getWindowManager().removeViewImmediate(windowView(NoticeMarqueeView.class));
        NoticeMarqueeView.remove(activity);
        NoticeMarqueeView.show(activity, "维护完成", null);
        idle();
        assertEquals("维护完成", text(windowView(NoticeMarqueeView.class)));
    }

    private void assertCentre(String jump) throws Exception {
        String url = next(activity, AccountActivity.class).getIntent().getStringExtra("url");
        // url is the failure message, so a failed check shows the whole URL.
        assertTrue(url, url.contains("&indexType=6&ext=" + URLEncoder.encode(jump, "UTF-8") + "&"));
    }

    private String record(int i) {
        JSONObject r = server.noticeRecords.get(i);
        return r.optString("push_type") + "/" + r.optString("notice_id") + "/" + r.optString("action_type");
    }

    private static String text(NoticeMarqueeView v) throws Exception {
        // The marquee's text is read from its private field text by reflection.
        java.lang.reflect.Field f = NoticeMarqueeView.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(v);
    }
}
