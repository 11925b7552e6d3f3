/*
 * Checks the account history dropdown: two fast-registered accounts, the first with a role on zone
 * S1 龙城, are listed newest first with the server's last game; deleting a row removes that account
 * from the local database, and picking the remaining row fills its name and stored password so
 * that a login succeeds.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.ui.LoginMainAccountFragment;
import jy.sdk.gamesdk.widget.EditTextAccount;

@RunWith(RobolectricTestRunner.class)
public class CenterHistoryTest extends CenterFixture {

    // The account arrow lists stored accounts with the server's last game; pick fills the password; delete removes the row.
    @Test
    public void accountHistory() throws Exception {
        init();
        String first = fastLogin();
        role("S1 龙城");
        logout();
        String second = fastLogin();
        logout();
        LoginActivity login = openLogin();
        LoginMainAccountFragment acc = accountTab(login);
        EditTextAccount field = view(acc, "et_accountlogin_account_jy");
        // The tap below targets the right compound drawable, so it is awaited first.
        waitFor(() -> field.getCompoundDrawables()[2] != null);
        // Left edge of the right drawable area; the tap lands midway between it and the field's
        // right edge, e.g. width 300 with total right padding 40 and padding 10 gives 250 and a
        // tap at x 275.
        int right = field.getWidth() - field.getTotalPaddingRight() - field.getPaddingRight();
        long t = SystemClock.uptimeMillis();
        // Only an up event is sent, which is enough to open the list popup.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, (right + field.getWidth()) / 2f, 5, 0));
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The last-game text fills in after the server answers, so it is awaited; row 0 is the
        // newer account.
        waitFor(() -> text(list, 1, "tv_list_user_lastgame").equals("最新登录:S1 龙城"));
        assertEquals(second, text(list, 0, "tv_list_userid"));
        assertEquals(first, text(list, 1, "tv_list_userid"));

        row(list, 0).findViewById(id("fl_list_delete_user")).performClick();
        List<String> names = new ArrayList<String>();
        for (UserInfo u : UserDbUtils.getInstance().queryUser()) {
            names.add(u.getUserName());
        }
        // Deleting row 0 removed the second account, leaving only the first.
        assertEquals(java.util.Collections.singletonList(first), names);
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals(first, field.getText().toString());
        assertEquals(server.account(first).getString("pwd"), ((TextView) view(acc, "et_accountlogin_pw_jy")).getText().toString());
        submit(acc, "tv_login_submit_jy");
        assertEquals("1 login success", logins().get(logins().size() - 1));
    }

    /**
     * Builds a new row view from the adapter, so rows can be read without laying the list out.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(ListView list, int i, String id) {
        return ((TextView) row(list, i).findViewById(id(id))).getText().toString();
    }
}
