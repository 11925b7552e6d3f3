/*
 * Drives the SDK's login screens under Robolectric and checks the results against a local SDK
 * server held in `server`. The checks are the toasts for refused input, the ordered login results
 * from logins(), the accounts the server stored and the data uploads it received. Each test starts
 * from fresh() in @Before; @After destroys the plugin activity and clears the game-centre token.
 * serverReg and call create accounts through signed form posts before the SDK is initialised.
 * submitAccount, register and getCode fill in and submit a fragment's form, and uploads counts
 * matching reports. restart tears the game down and reopens it, so a test can see what a second
 * start does with the stored session.
 */
package com.talvalio.dingdingmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jy.sdk.common.utils.encode.MD5Provider;
import jy.sdk.common.utils.misc.ManifestUtil;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.ui.AutoLoginFragment;
import jy.sdk.gamesdk.ui.FastRegFragment;
import jy.sdk.gamesdk.ui.LoginMainAccountFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.ui.LoginMainPhoneFragment;
import jy.sdk.gamesdk.ui.RegisterAccountFragment;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.ScreenShot;
import standin.gamecentre.TokenProvider;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends HostFixture {

    /**
     * Runs before every test, so each test begins from the fixture's fresh() state rather than
     * from what an earlier test left.
     */
    @Before
    public void freshProcess() throws Exception {
        fresh();
    }

    @After
    public void closeGame() {
        pluginActivity.onDestroy();
        // The token is set through a static call, so it is cleared here; otherwise a token left by
        // gameCentreToken would steer the next test's login screen.
        TokenProvider.setToken(null);
    }

    // Screen 1 s after login; rules: agreement, name/password length, empty and wrong password
    @Test
    public void accountLogin() throws Exception {
        // The account exists on the server before init, without going through the SDK's
        // registration screens.
        serverReg("tester01", "secret1");
        init();
        plugin.login(activity);
        // 900 ms is short of the one-second delay, so no activity has started yet; started() then
        // picks up the LoginActivity once it opens.
        idle(900);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        LoginActivity login = started(LoginActivity.class);
        LoginMainAccountFragment acc = accountTab(login);
        // With a valid name and password but the agreement unticked, the agreement toast comes
        // first, so that check runs before the length rules.
        check(acc, false);
        submitAccount(acc, "tester01", "secret1");
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        check(acc, true);
        // "abc" is 3 characters, one below the 4-12 range for account names on this tab.
        submitAccount(acc, "abc", "secret1");
        assertEquals("账号应为4-12位", ShadowToast.getTextOfLatestToast());
        submitAccount(acc, "tester01", "");
        assertEquals("密码输入为空", ShadowToast.getTextOfLatestToast());
        // "abc" is again 3 characters, below the 4-16 password range.
        submitAccount(acc, "tester01", "abc");
        assertEquals("密码应为4-16位", ShadowToast.getTextOfLatestToast());
        // None of the locally refused attempts moved on to the auto-login screen.
        assertNull(fragment(login, AutoLoginFragment.class));
        submitAccount(acc, "tester01", "wrong99");
        // "wrong99" is 7 characters and passes every local rule, so it reaches the server, which
        // reports failure code 2.
        waitFor(() -> logins().contains("2 login Failure"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // The account tab is looked up again after the failure instead of reusing acc, because the
        // screen may hold a new fragment instance by then.
        waitFor(() -> fragment(login, LoginMainAccountFragment.class) != null);
        submitAccount(fragment(login, LoginMainAccountFragment.class), "tester01", "secret1");
        waitFor(() -> logins().contains("1 login success"));
        // Exactly these two results were reported, in this order, so the earlier local refusals
        // produced no login callback.
        assertEquals(Arrays.asList("2 login Failure", "1 login success"), logins());
        // A successful login finishes the LoginActivity; waitFor polls until isFinishing turns
        // true.
        waitFor(login::isFinishing);
    }

    // Rules: agreement default, bad number, agreement, short code; new number registers, known number logs in
    @Test
    public void phoneLogin() {
        init();
        LoginActivity login = openLogin();
        LoginMainPhoneFragment phone = fragment(login, LoginMainPhoneFragment.class);
        // nothing stored yet: the server's defaultCheck (1) ticks the agreement
        assertTrue(((CheckBox) view(phone, "cb_agree_pro_jy")).isChecked());
        // Ten digits fail the number format check, so the code request is refused locally and the
        // countdown button stays enabled.
        type(phone, "et_jy_login_phone", "1380000111");
        click(phone, "btn_countdown_jy");
        assertEquals("手机号格式错误!", ShadowToast.getTextOfLatestToast());
        assertTrue(view(phone, "btn_countdown_jy").isEnabled());
        // getCode also checks that the countdown starts and returns the code the server recorded
        // for the number.
        String code = getCode(phone, "13800001111");
        check(phone, false);
        click(phone, "tv_login_submit_jy");
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        check(phone, true);
        // A three-character code gets the same "please enter the code" toast as a missing one, and
        // nothing is sent.
        type(phone, "et_jy_login_vercode", "123");
        click(phone, "tv_login_submit_jy");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertNull(fragment(login, AutoLoginFragment.class));
        type(phone, "et_jy_login_vercode", code);
        click(phone, "tv_login_submit_jy");
        waitFor(() -> logins().contains("1 login success"));
        // The first login by code with an unknown number made the server create an account whose
        // phone is that number.
        JSONObject acc = server.account("13800001111");
        assertEquals("13800001111", acc.optString("phone"));
        // Exactly one report has moduleId 3, optCode 3 and the number in extend1; it is the
        // registration report for the new number.
        assertEquals(1, uploads(3, 3, "13800001111"));
        // After logout the same number logs in again; the count below stays at 1, which shows this
        // second login did not register a new account.
        logout();
        phone = fragment(openLogin(), LoginMainPhoneFragment.class);
        type(phone, "et_jy_login_vercode", getCode(phone, "13800001111"));
        check(phone, true);
        click(phone, "tv_login_submit_jy");
        // logins() holds both results, so the second login's success is counted as the second
        // entry.
        waitFor(() -> logins().size() == 2);
        assertEquals(Arrays.asList("1 login success", "1 login success"), logins());
        assertEquals(1, uploads(3, 3, "13800001111"));
        // The uid reported to the game is the userId of the account created on the first login.
        assertEquals(acc.optString("userId"), plugin.getLoginData().optString("uid"));
    }

    // Rule: fast registration needs the shown tab's agreement
    @Test
    public void fastRegistration() throws Exception {
        init();
        LoginActivity login = openLogin();
        LoginMainFragment main = fragment(login, LoginMainFragment.class);
        // The agreement is unticked on the phone tab, the tab shown at this point, which is the
        // one the fast-registration link consults.
        check(fragment(login, LoginMainPhoneFragment.class), false);
        click(main, "tv_fast_reg_game_jy");
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        // The refused attempt sent no data upload to the server.
        assertTrue(server.uploads.isEmpty());
        check(fragment(login, LoginMainPhoneFragment.class), true);
        click(main, "tv_fast_reg_game_jy");
        waitFor(() -> fragment(login, FastRegFragment.class) != null);
        FastRegFragment reg = fragment(login, FastRegFragment.class);
        String name = ((TextView) view(reg, "tv_fast_username")).getText().toString();
        String pwd = ((TextView) view(reg, "tv_fast_password")).getText().toString();
        // The server stores the password shown on screen in the form EncTool.encryptPassword
        // produces.
        assertEquals(EncTool.encryptPassword(pwd), server.account(name).getString("pwd"));
        // No login is reported while the fast-registration screen is still showing.
        assertTrue(logins().isEmpty());
        // With the storage permission granted, tapping "store image" writes one PNG of the screen
        // under jy_info/jy_accounts_img on external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(reg, "tv_store_image");
        // listFiles returns null if the folder is missing, so a failed save surfaces as an
        // exception at shots.length.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "jy_info/jy_accounts_img").listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".png") && shots[0].length() > 0);
        // The login result arrives only after the image has been saved.
        waitFor(() -> logins().contains("1 login success"));
        // The fast-registration report uses moduleId 3 with optCode 1 and the generated name in
        // extend1.
        assertEquals(1, uploads(3, 1, name));
        assertEquals(server.account(name).getString("userId"), plugin.getLoginData().optString("uid"));
        assertTrue(login.isFinishing());
    }

    // Rule: the saved image is the whole view, wherever the view sits in its parent
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenShotOfPlacedView() throws Exception {
        // The card is 40x20 and placed at margin (30, 10) inside its parent. If the shot were cut
        // from the parent's coordinates, pixel (0, 0) would fall outside the red card.
        FrameLayout parent = new FrameLayout(activity);
        View card = new View(activity);
        card.setBackgroundColor(Color.RED);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(40, 20);
        at.setMargins(30, 10, 0, 0);
        parent.addView(card, at);
        activity.setContentView(parent);
        idle();
        // viewShot saves to jy_info/jy_accounts_img under external storage, with the given file
        // name.
        new ScreenShot(activity).viewShot(card, "card.png");
        byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "jy_info/jy_accounts_img/card.png").toPath());
        Bitmap png = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(40, png.getWidth());
        // Both opposite corners, (0, 0) and (39, 19), being red shows the saved image starts at
        // the card's own top-left and covers its full 40x20 area.
        assertEquals(Color.RED, png.getPixel(0, 0));
        assertEquals(Color.RED, png.getPixel(39, 19));
    }

    // Rules: name and password rules (RegMsgUtil), taken name
    @Test
    public void accountRegistration() throws Exception {
        serverReg("taken01", "secret1");
        init();
        LoginActivity login = openLogin();
        click(fragment(login, LoginMainFragment.class), "tv_account_reg_jy");
        RegisterAccountFragment reg = fragment(login, RegisterAccountFragment.class);
        check(reg, true);
        // Each row is name, password, confirmation and expected toast, and each breaks one local
        // rule: leading digit, 2-character name, mismatched confirmation, 3-character password.
        // The ranges here are 6-10 and 6-16, not the login tab's 4-12 and 4-16.
        String[][] bad = {{"1player", "secret1", "secret1", "账号应以字母开头"}, {"pl", "secret1", "secret1", "账号应为6-10位"},
                {"player01", "secret1", "secret2", "两次密码输入不一致"}, {"player01", "abc", "abc", "密码应为6-16位"}};
        for (String[] b : bad) {
            register(reg, b[0], b[1], b[2]);
            assertEquals(b[3], ShadowToast.getTextOfLatestToast());
        }
        register(reg, "taken01", "secret1", "secret1");
        // The taken name passes the local rules, so the refusal comes back from the server with
        // its message after "error,"; waitFor is needed because that reply arrives asynchronously.
        waitFor(() -> "error,账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        // The earlier player01 rows were all refused locally, so none of them created the account
        // on the server.
        assertNull(server.account("player01"));
        register(reg, "player01", "secret1", "secret1");
        waitFor(() -> logins().contains("1 login success"));
        // On success the server keeps the password in its EncTool.encryptPassword form.
        assertEquals(EncTool.encryptPassword("secret1"), server.account("player01").getString("pwd"));
        // Account registration is reported with moduleId 3 and optCode 5.
        assertEquals(1, uploads(3, 5, "player01"));
        assertEquals(server.account("player01").getString("userId"), plugin.getLoginData().optString("uid"));
        assertEquals(Arrays.asList("1 login success"), logins());
    }

    /**
     * Fills the name and both password fields, then submits. It does not wait, so toasts from
     * local rules can be read as soon as it returns.
     */
    private void register(Fragment reg, String name, String pwd1, String pwd2) {
        type(reg, "et_username", name);
        type(reg, "et_password1", pwd1);
        type(reg, "et_password2", pwd2);
        click(reg, "tv_reg_submit");
    }

    // Saved-sid screen: "remember", next start logs in by sid; switch account
    @Test
    public void autoLogin() throws Exception {
        serverReg("tester02", "secret2");
        init();
        LoginMainAccountFragment acc = accountTab(openLogin());
        // Ticking "auto login" before submitting is what makes the next start show the saved-sid
        // screen.
        click(acc, "cb_auto_login_jy");
        submitAccount(acc, "tester02", "secret2");
        waitFor(() -> logins().contains("1 login success"));
        // The sid of the first login is kept so the login made from the saved sid can be compared
        // with it.
        String sid = sid();
        // A full restart, so the second login has to come from what the SDK stored, not from state
        // still in memory.
        restart();
        AutoLoginFragment auto = fragment(openLogin(), AutoLoginFragment.class);
        // The auto-login screen opens in the sid mode and shows the remembered account name.
        assertEquals(AutoLoginFragment.TYPE_SID, auto.getArguments().getInt("type"));
        assertEquals("tester02", ((TextView) view(auto, "tv_login_auto_username")).getText().toString());
        waitFor(() -> logins().contains("1 login success"));
        String sid2 = sid();
        // The sid login returns a new, non-empty sid rather than the stored one.
        assertFalse(sid2.isEmpty() || sid2.equals(sid));
        assertEquals(server.account("tester02").getString("userId"), plugin.getLoginData().getString("uid"));
        // On the third start the account is switched instead. Once the switch link is enabled,
        // tapping it brings back the main login screen.
        restart();
        LoginActivity login3 = openLogin();
        AutoLoginFragment auto3 = fragment(login3, AutoLoginFragment.class);
        waitFor(() -> view(auto3, "tv_login_auto_change_account").isEnabled());
        click(auto3, "tv_login_auto_change_account");
        assertNotNull(fragment(login3, LoginMainFragment.class));
        // 2.5 s with no login reported shows the switch cancelled the pending sid login.
        settle(2500);
        assertTrue(logins().isEmpty());
    }

    // App-token screen: game-centre token, init "app", login as that user
    @Test
    public void gameCentreToken() throws Exception {
        serverReg("centre01", "secret3");
        // The provider is registered under "com.jy.game.TokenProvider" and given the token before
        // init, so the token is there when the login screen opens.
        Robolectric.setupContentProvider(TokenProvider.class, "com.jy.game.TokenProvider");
        TokenProvider.setToken("centre01");
        init();
        LoginActivity login = openLogin();
        assertEquals(AutoLoginFragment.TYPE_APP_TOKEN, fragment(login, AutoLoginFragment.class).getArguments().getInt("type"));
        waitFor(() -> logins().contains("1 login success"));
        // A login through the app token is reported with moduleId 3 and optCode 7.
        assertEquals(1, uploads(3, 7, "centre01"));
        assertEquals(server.account("centre01").getString("userId"), plugin.getLoginData().getString("uid"));
    }

    /**
     * The teardown order is plugin activity onDestroy, then the game activity through pause, stop
     * and destroy, then 100 ms of idle. After that come fresh(), a cleared log, a reopened game
     * and a new init, so each start looks like a new launch.
     */
    private void restart() throws Exception {
        pluginActivity.onDestroy();
        game.pause().stop().destroy();
        idle(100);
        fresh();
        ShadowLog.clear();
        openGame();
        init();
    }

    /**
     * Types the number and taps "send code". The button must turn disabled at once, and after one
     * second its label must end with the countdown suffix. The method then waits until the server
     * has a code for that number and returns it.
     */
    private String getCode(Fragment phone, String mobile) {
        type(phone, "et_jy_login_phone", mobile);
        click(phone, "btn_countdown_jy");
        assertFalse(view(phone, "btn_countdown_jy").isEnabled());
        idle(1000);
        assertTrue(((TextView) view(phone, "btn_countdown_jy")).getText().toString().endsWith("s 后重新获取"));
        waitFor(() -> server.lastCode(mobile) != null);
        return server.lastCode(mobile);
    }

    /**
     * Sets the agreement box on the given fragment and asserts the box really shows that state, so
     * later toast checks rest on a known box state.
     */
    private static void check(Fragment f, boolean on) {
        agree(f, on);
        assertEquals(on, ((CheckBox) view(f, "cb_agree_pro_jy")).isChecked());
    }

    /**
     * Counts the uploads whose moduleId, optCode and extend1 all match. For example, uploads(3, 5,
     * "player01") counts the account-registration reports for player01.
     */
    private int uploads(int module, int opt, String extend1) {
        int n = 0;
        // The loop walks an array returned by toArray rather than the list itself.
        for (JSONObject u : server.uploads.toArray(new JSONObject[0])) {
            if (u.optInt("moduleId") == module && u.optInt("optCode") == opt && extend1.equals(u.optString("extend1"))) {
                n++;
            }
        }
        return n;
    }

    private void submitAccount(Fragment acc, String name, String pwd) {
        type(acc, "et_accountlogin_account_jy", name);
        type(acc, "et_accountlogin_pw_jy", pwd);
        click(acc, "tv_login_submit_jy");
    }

    /**
     * Registers an account in two signed calls. /regUid returns a uid, and /reg attaches the name
     * and the encrypted password to that uid. Status YHZC_000 is the success reply this test
     * expects.
     */
    private void serverReg(String name, String pwd) throws Exception {
        // The app id is read as an int from the manifest meta-data and turned into a string for
        // the form.
        String appId = ManifestUtil.getMetaInt(app, "jy_app_id") + "";
        String uid = call("/regUid", "appId", appId, "type", "4", "ext", "", "version", "3.1.1", "ip", "",
                "mac", "", "imei", "", "channel", "").getString("uid");
        JSONObject r = call("/reg", "appId", appId, "type", "4", "uid", uid, "password", EncTool.encryptPassword(pwd),
                "newAccount", name, "ext", "", "version", "3.1.1", "ip", "", "mac", "", "imei", "", "channel", "");
        assertEquals("YHZC_000", r.getString("status"));
    }

    /**
     * kv holds key and value pairs in order, so it needs an even length; an odd length throws at
     * kv[i + 1].
     */
    private JSONObject call(String path, String... kv) throws Exception {
        StringBuilder sign = new StringBuilder();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            // The text that gets signed joins the raw values with "&" in the given order. For the
            // pairs a=1 and b="x y" it is "a=1&b=x y".
            sign.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(kv[i + 1]);
            // The body carries the same pairs URL-encoded, each followed by "&"; the same pairs
            // give "a=1&b=x+y&", with the sign added after them.
            body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
        }
        // The sign is the MD5 of the joined text, then "||", then the manifest's jy_appkey, so the
        // server can check it with the same key.
        body.append("sign=").append(MD5Provider.md5string(sign + "||" + ManifestUtil.getMetaString(app, "jy_appkey")));
        // The request goes to the server's base URL plus "/user" plus path.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/user" + path).openConnection();
        // setDoOutput makes the connection send a request body, which turns the request into a
        // POST of the form.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
