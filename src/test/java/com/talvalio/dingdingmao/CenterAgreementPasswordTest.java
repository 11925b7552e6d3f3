/*
 * Drives the login screen under Robolectric against the fixture's local server. It opens the
 * agreement page, checks the URL it loads and closes it through the page's JavaScript bridge. It
 * then resets the password by SMS and logs in with the new one. A wrong verification code has to
 * produce an error toast and keep the reset screen away before the right code succeeds.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.ui.ForgetPasswordFragment;
import jy.sdk.gamesdk.ui.LoginMainAccountFragment;
import jy.sdk.gamesdk.ui.ProtocalFragment;
import jy.sdk.gamesdk.ui.ResetPassFragment;

@RunWith(RobolectricTestRunner.class)
public class CenterAgreementPasswordTest extends CenterFixture {

    // The agreement link shows the configured url; SMS password reset, then login with the new password.
    @Test
    public void agreementThenForgotPassword() throws Exception {
        // Registers the phone as a user, then logs out so the login activity can be opened afresh.
        init();
        phoneLogin(PHONE);
        logout();
        LoginActivity login = openLogin();
        click(accountTab(login), "tv_protocal_jy");
        ProtocalFragment pro = fragment(login, ProtocalFragment.class);
        assertEquals(server.getBaseUrl() + "/agreement", web(pro.getView()).getLastLoadedUrl());
        ((ProtocalFragment) web(pro.getView()).getJavascriptInterface("android")).close();
        // Closing through the "android" bridge, whose object is the fragment itself, has to bring
        // the account fragment back.
        waitFor(() -> fragment(login, LoginMainAccountFragment.class) != null);

        click(fragment(login, LoginMainAccountFragment.class), "tv_forget_pw_jy");
        ForgetPasswordFragment forget = fragment(login, ForgetPasswordFragment.class);
        type(forget, "et_phone_number", PHONE);
        click(forget, "btn_time_down");
        waitFor(() -> server.lastCode(PHONE) != null);
        // Replaces the code's first digit with 0, giving a code the server is expected to reject.
        type(forget, "et_sms_verify", "0" + server.lastCode(PHONE).substring(1));
        click(forget, "tv_next_step");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error:"));
        assertNull(fragment(login, ResetPassFragment.class));
        type(forget, "et_sms_verify", server.lastCode(PHONE));
        click(forget, "tv_next_step");
        waitFor(() -> fragment(login, ResetPassFragment.class) != null);
        ResetPassFragment reset = fragment(login, ResetPassFragment.class);
        type(reset, "et_password1", "newpass88");
        type(reset, "et_password2", "newpass88");
        click(reset, "tv_reset_submit");
        waitFor(() -> fragment(login, LoginMainAccountFragment.class) != null);
        assertEquals("修改成功，请重新输入密码登录", ShadowToast.getTextOfLatestToast());

        LoginMainAccountFragment acc = fragment(login, LoginMainAccountFragment.class);
        type(acc, "et_accountlogin_account_jy", PHONE);
        type(acc, "et_accountlogin_pw_jy", "newpass88");
        submit(acc, "tv_login_submit_jy");
        // The newest recorded login has to come from signing in with the new password.
        assertEquals("1 login success", logins().get(logins().size() - 1));
    }
}
