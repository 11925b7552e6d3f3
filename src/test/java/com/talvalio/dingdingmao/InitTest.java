package com.talvalio.dingdingmao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.ui.LoginMainFragment;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends HostFixture {

    @Test
    public void initThenLoginScreen() {
        init();
        assertNotNull(GameService.initInfo);
        plugin.login(activity);
        waitFor(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        LoginActivity login = next(activity, LoginActivity.class);
        assertTrue(fragment(login, LoginMainFragment.class) != null);
    }
}
