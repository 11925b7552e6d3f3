/*
 * Runs one automatic login inside a full-screen dialog and picks the request from the "type"
 * argument: a stored sid, app-token credentials, or a phone or account pair passed as "param".
 * Each path shows a username, disables the switch-account button, sends the request through
 * ApiClient and, in the callback, pauses, checks the status code and the returned sid, then
 * reports to LoginActivity. Success syncs the user through GameService and dismisses with
 * TYPE_CLOSE_NORMAL. Failures dismiss with a code that the dismiss listener turns into finishing
 * the activity or reopening a login screen. The static clickSwitch flag, set when the user taps
 * switch, stops a successful callback before it reports.
 */
package jy.sdk.gamesdk.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.utils.SpUtil;

import org.json.JSONObject;

public class AutoLoginFragment extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * Values read from the "type" argument in initView; TYPE_SID is also used when the argument is
     * missing.
     */
    public static final int TYPE_APP_TOKEN = 1;
    public static final int TYPE_SID = 2;
    public static final int TYPE_LOGIN_PHONE = 3;
    public static final int TYPE_LOGIN_ACCOUNT = 4;
    /**
     * Public, static and not final, and the dismiss listener compares it only after
     * TYPE_CLOSE_NORMAL and TYPE_CLOSE_CURRENT, so its branch runs only while its value differs
     * from both.
     */
    public static int TYPE_CLOSE_CURRENT_CHECK_PHONE = 1;
    private View tv_login_auto_change_account;
    private TextView tv_login_auto_username;
    private TextView tv_login_msg;
    /**
     * Static, so every instance shares it; each start method resets it to false before sending its
     * request, and onClick sets it to true.
     */
    private static boolean clickSwitch;
    /**
     * Set by startLoginByPhone so that the phone-check close can hand the number back to the phone
     * login screen.
     */
    private String mPhone = "";

    /**
     * TYPE_CLOSE_NORMAL finishes the activity, TYPE_CLOSE_CURRENT reopens the main login at
     * account check, and the phone code reopens it at phone check with mPhone; the casts require
     * the host to be a LoginActivity.
     */
    private OnFragmentDismissListener autoLoginFragmentDisMissListener = new OnFragmentDismissListener() {
        @Override
        public void onFragmentDismiss(int retCode) {
            if (retCode == TYPE_CLOSE_NORMAL) {
                mActivity.finish();
            } else if (retCode == TYPE_CLOSE_CURRENT) {
                ((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
            } else if (retCode == TYPE_CLOSE_CURRENT_CHECK_PHONE) {
                ((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_PHONE,mPhone);
            }
        }
    };

    @Override
    public void initView(View root) {
        tv_login_auto_change_account = root.findViewById(ResUtils.getInstance().getIdResByName("tv_login_auto_change_account"));
        tv_login_auto_change_account.setOnClickListener(this);
        tv_login_msg = (TextView) root.findViewById(ResUtils.getInstance().getIdResByName("tv_login_msg"));
        tv_login_auto_username = (TextView) root.findViewById(ResUtils.getInstance().getIdResByName("tv_login_auto_username"));
        setFragmentDismissListener(autoLoginFragmentDisMissListener);

        // Any other type starts no request, so the dialog stays open until the switch button is
        // tapped.
        int type = getArguments().getInt("type", TYPE_SID);
        if (type == TYPE_SID) {
            FLogger.w(TAG, "try type sdk sid...");
            startAutoLoginBySid();
        } else if (type == TYPE_APP_TOKEN) {
            FLogger.w(TAG, "try type app token...");
            startAutoLoginByAppToken();
        }else if(type == TYPE_LOGIN_PHONE){
            FLogger.w(TAG, "try type phone...");
            startLoginByPhone();
        }else if(type == TYPE_LOGIN_ACCOUNT){
            FLogger.w(TAG, "try type account...");
            startLoginByAccount();
        }
    }

    private void startLoginByPhone() {
        clickSwitch = false;
        switchEnable(false);

        // param must hold the phone and password joined by '&': "a&b" gives phone "a" and password
        // "b"; a null param, or one without '&', throws here in initView, outside any catch.
        String param = getArguments().getString("param");
        final String phone = param.split("&")[0];
        mPhone = phone;
        final String password = param.split("&")[1];
        tv_login_auto_username.setText(phone);

        ApiClient.getInstance().sdkPhoneLogin(mActivity, phone, password, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject json) {
                // The button is re-enabled as soon as any response arrives, so a tap during the
                // pauses below can still set clickSwitch.
                switchEnable(true);
                try {
                    // The callback thread is blocked for 1.5 s before the result is acted on; view
                    // updates below go through UIUtil.runUI and the toast helpers.
                    Thread.sleep(1500);

                    // YHZC_000 marks a newly registered user, who is reported as a registration
                    // and uploaded with DataInfo codes 3 and 3; YHDL_000 is a login by an existing
                    // user; any other status fails and returns to the phone screen.
                    if ("YHZC_000".equals(json.optString("status"))) {

                            LoginActivity.onReg("phone",json.optString("userId"));


                        FLogger.v("jy_sdk", "--new user login suc--");
                        ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 3, mPhone, mActivity.getPackageName()));

                    } else if ("YHDL_000".equals(json.optString("status"))) {

                            FLogger.v("jy_sdk", "--old user login suc--");

                    } else {
                        String msg = json.optString("msg", "error");
                        UIUtil.toastOnMain(mActivity, msg);
                        FLogger.d("jy_sdk", msg);
                        ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 4, mPhone, mActivity.getPackageName(), json.optString("msg")));
                        LoginActivity.onLoginFailed(msg);
                        dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
                        return;
                    }

                    // Both accepted statuses still need a non-empty sid, and an empty one is
                    // treated as a server error.
                    String sid = json.optString("sid");

                    if (TextUtils.isEmpty(sid)) {
                        UIUtil.toastShortOnMain(mActivity, "服务器错误，sid为空");
                        LoginActivity.onLoginFailed("服务器错误，sid为空");
                        dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
                    } else {
                        UIUtil.runUI(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                tv_login_msg.setText("登录成功");
                            }
                        });

                        // A switch tap during either pause has already dismissed to the account
                        // screen, so the check below returns without reporting success or syncing
                        // the user.
                        Thread.sleep(500);

                        if (clickSwitch) {
                            FLogger.e(TAG, "has click switch, stop callBack!");
                            return;
                        }
                        LoginActivity.onLoginSuc(sid, json.optString("userId"));
                        // nextAuto is passed to syncUser unchanged; the phone path passes an empty
                        // password, while the account path passes the real one.
                        boolean isSaveAuto = getArguments().getBoolean("nextAuto");
                        GameService.syncUser(mActivity, phone, "", sid,isSaveAuto);
                        dismiss(TYPE_CLOSE_NORMAL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception here, including an InterruptedException from the pauses,
                    // returns to the phone screen.
                    dismiss(TYPE_CLOSE_CURRENT_CHECK_PHONE);
                    UIUtil.toastShortOnMain(mActivity, "error:" + e.getMessage());
                }
            }
        });
    }

    private void startLoginByAccount() {
        clickSwitch = false;
        switchEnable(false);
        // Same "name&password" format as the phone path, and a missing '&' throws here as well.
        String param = getArguments().getString("param");
        final String username = param.split("&")[0];
        final String pwd = param.split("&")[1];
        tv_login_auto_username.setText(username);

        ApiClient.getInstance().sdkNormalLogin(mActivity, username, pwd, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject json) {
                switchEnable(true);
                try {
                    Thread.sleep(1500);
                    // Only YHDL_000 counts as success; a failure returns to the account screen and
                    // uploads the status and the message joined by a space.
                    if (!"YHDL_000".equals(json.optString("status"))) {
                        String msg = json.optString("msg", "error");
                        FLogger.e("jy_sdk", msg);
                        UIUtil.toastShortOnMain(mActivity, msg);
                        LoginActivity.onLoginFailed(msg);
                        dismiss(TYPE_CLOSE_CURRENT);
                        ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 9, username, mActivity.getPackageName(), json.optString("status") + " " + json.optString("msg")));
                        return;
                    }

                    String sid = json.optString("sid");
                    if (TextUtils.isEmpty(sid)) {
                        UIUtil.toastShortOnMain(mActivity, "服务器错误，sid为空");
                        LoginActivity.onLoginFailed("服务器错误，sid为空");
                        dismiss(TYPE_CLOSE_CURRENT);
                    } else {
                        UIUtil.runUI(mActivity, new Runnable() {
                            @Override
                            public void run() {
                                tv_login_msg.setText("登录成功");
                            }
                        });

                        Thread.sleep(500);

                        if (clickSwitch) {
                            FLogger.e(TAG, "has click switch, stop callBack!");
                            return;
                        }
                        LoginActivity.onLoginSuc(sid, json.optString("userId"));
                        boolean isSaveAuto = getArguments().getBoolean("nextAuto");
                        GameService.syncUser(mActivity, username, pwd, sid,isSaveAuto);
                        dismiss(TYPE_CLOSE_NORMAL);
                    }
                } catch (Exception e) {
                    // Unlike the phone path, an exception here closes with TYPE_CLOSE_NORMAL,
                    // which finishes the activity through the dismiss listener.
                    UIUtil.toastShortOnMain(mActivity, "error:" + e.getMessage());
                    dismiss(TYPE_CLOSE_NORMAL);
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Posts to the UI thread so that callers on any thread can toggle the button; it stays
     * disabled from the start of a request until its response arrives.
     */
    private void switchEnable(final boolean enable) {
        UIUtil.runUI(mActivity, new Runnable() {
            @Override
            public void run() {
                tv_login_auto_change_account.setEnabled(enable);
            }
        });

    }


    private void startAutoLoginByAppToken() {
        try {
            // The name shown comes from preferences, while the credentials sent come from
            // app_token_account, so the two can differ.
            String username = SpUtil.getString(mActivity, "last_sid_username", "游戏中心用户");
            tv_login_auto_username.setText(username);
            clickSwitch = false;
            // app_token_account must be "name@password": "u@p" gives name "u" and password "p"; a
            // null value, or one without '@', throws, and the outer catch turns that into a
            // TYPE_CLOSE_CURRENT dismiss.
            String usernameAndPassword = GameService.initInfo.app_token_account;
            String[] split = usernameAndPassword.split("@");
            final String newUserName = split[0];
            final String newUserPwd = split[1];
            switchEnable(false);
            ApiClient.getInstance().sdkNormalLogin(mActivity, newUserName, newUserPwd, new IApiCallBack() {
                @Override
                public void onFinish(JSONObject json) {
                    switchEnable(true);
                    try {
                        Thread.sleep(1500);
                        if (!"YHDL_000".equals(json.optString("status"))) {
                            FLogger.d("jy_sdk", json.optString("msg"));
                            UIUtil.toastShortOnMain(mActivity, "使用游戏中心token登录出错," + json.optString("msg", "使用游戏中心token登录出错"));
                            LoginActivity.onLoginFailed(json.optString("msg", "apptoken登录出错!"));
                            dismiss(TYPE_CLOSE_CURRENT);
                            // use_app_token is cleared on every exit of this path except the
                            // InterruptedException catch.
                            SpUtil.setBoolean(mActivity, "use_app_token", false);
                            ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 8, newUserName, mActivity.getPackageName(), json.optString("status") + " " + json.optString("msg")));
                            return;
                        }

                        String sid = json.optString("sid");
                        if (TextUtils.isEmpty(sid)) {
                            UIUtil.toastShortOnMain(mActivity, "服务器错误，sid为空");
                            LoginActivity.onLoginFailed("服务器错误，sid为空");
                            SpUtil.setBoolean(mActivity, "use_app_token", false);
                            dismiss(TYPE_CLOSE_CURRENT);
                        } else {
                            UIUtil.runUI(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    tv_login_msg.setText("登录成功");
                                }
                            });

                            Thread.sleep(500);

                            if (clickSwitch) {
                                FLogger.e(TAG, "has click switch, stop callBack!");
                                SpUtil.setBoolean(mActivity, "use_app_token", false);

                                return;
                            }
                            // A successful app-token login is reported both as a registration and
                            // as a login, and it is synced with the save flag false.
                            LoginActivity.onReg("游戏中心App",json.optString("userId"));
                            LoginActivity.onLoginSuc(sid, json.optString("userId"));
                            GameService.syncUser(mActivity, newUserName, newUserPwd, sid,false);
                            ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 7, newUserName, mActivity.getPackageName()));
                            SpUtil.setBoolean(mActivity, "use_app_token", false);
                            dismiss(TYPE_CLOSE_NORMAL);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        UIUtil.toastShortOnMain(mActivity, "error:" + e.getMessage());
                        dismiss(TYPE_CLOSE_NORMAL);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            dismiss(TYPE_CLOSE_CURRENT);
            UIUtil.toastShortOnMain(mActivity, "error");
            SpUtil.setBoolean(mActivity, "use_app_token", false);
        }


    }

    private void startAutoLoginBySid() {
        // Requires GameService.currentUser to be set; its sid is sent, and the stored username is
        // shown here and later synced with an empty password and the save flag true.
        String username = SpUtil.getString(mActivity, "last_sid_username", "老朋友");
        tv_login_auto_username.setText(username);
        clickSwitch = false;
        switchEnable(false);
        ApiClient.getInstance().sdkAutoLogin(mActivity, GameService.currentUser.getSid(), new IApiCallBack() {
            @Override
            public void onFinish(JSONObject json) {
                switchEnable(true);
                try {
                    Thread.sleep(1500);

                    if ("YHDL_000".equals(json.optString("status"))) {
                        String sid = json.optString("sid");
                        // A success status with an empty sid still fails and returns to the
                        // account screen, and it reports the server message when one is present.
                        if (TextUtils.isEmpty(sid)) {
                            UIUtil.toastShortOnMain(mActivity, "服务器错误，sid为空");
                            LoginActivity.onLoginFailed(json.optString("msg", "返回sid为空"));
                            dismiss(TYPE_CLOSE_CURRENT);
                        } else {
                            UIUtil.runUI(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    tv_login_msg.setText("登录成功");
                                }
                            });

                            Thread.sleep(500);

                            if (clickSwitch) {
                                FLogger.e(TAG, "has click switch, stop callBack!");
                                return;
                            }
                            LoginActivity.onLoginSuc(sid, json.optString("userId"));
                            String last_sid_username = SpUtil.getString(mActivity, "last_sid_username", "");
                            GameService.syncUser(mActivity, last_sid_username, "", sid,true);
                            dismiss(TYPE_CLOSE_NORMAL);
                        }

                    } else {

                        // Any status other than success returns to the account screen.
                        UIUtil.toastShortOnMain(mActivity, json.optString("msg", "自动登录出错"));
                        LoginActivity.onLoginFailed(json.optString("msg", "自动登录出错"));
                        dismiss(TYPE_CLOSE_CURRENT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIUtil.toastShortOnMain(mActivity, "error:" + e.getMessage());
                    // Exceptions here close with TYPE_CLOSE_NORMAL and so finish the activity.
                    dismiss(TYPE_CLOSE_NORMAL);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the dialog or its window does not exist yet, nothing is sized and no key listener is
        // set.
        if (getDialog() == null || getDialog().getWindow() == null)
            return;

        // Makes the dialog window fill the screen instead of wrapping its content.
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().setOnKeyListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Ids are looked up by resource name at runtime, the same way initView found the button.
        if (id == ResUtils.getInstance().getIdResByName("tv_login_auto_change_account")) {
            // Set before dismissing, so a callback still waiting out its pause returns without
            // reporting success.
            clickSwitch = true;
            dismiss(TYPE_CLOSE_CURRENT);
        }

    }

    /**
     * Returning true consumes both the down and the up event of the back key, so the key never
     * cancels the dialog; every other key is left to default handling.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        FLogger.i(TAG, "按键_auto:" + keyCode);
        // 拦截返回键
        return keyCode == KeyEvent.KEYCODE_BACK;
    }


    /**
     * Layout resource named in the same by-name style as the ids looked up in initView.
     */
    @Override
    public String getLayoutName() {
        return "jy_login_auto";
    }
}
