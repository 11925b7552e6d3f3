/*
 * Runs the account-and-password login tab shown inside a parent dialog fragment. initView binds
 * the views and restores the auto-login and user-agreement checkboxes from SharedPreferences, then
 * initAccountStatus fills in the last user, watches both edit fields and loads saved accounts on a
 * background thread for the account dropdown. The shared field checkedUserInfo is set whenever a
 * saved or chosen history user fills the fields, and any edit clears it. On login it decides
 * whether the password is checked and encrypted or sent as stored. A passing login closes the
 * parent dialog and hands "account&password" to LoginActivity's auto-login screen.
 */
package jy.sdk.gamesdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.EditTextAccount;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明：登录标签Tab
 */
@SuppressLint("NewApi")
public class LoginMainAccountFragment extends BaseDialogFragment implements View.OnClickListener{
    private TextView tv_login_submit_jy;//登录按钮
    private CheckBox cb_auto_login_jy;//自动登录选框
    private CheckBox cb_agree_pro_jy;//用户协议勾选框
    /**
     * Non-null only while the fields hold a saved or history user exactly as filled in; its stored
     * password is then sent without the password-rule check or encryption.
     */
    UserInfo checkedUserInfo; // 输入框当前选中项
    private EditTextAccount et_accountlogin_account_jy;//账号编辑
    private EditText et_accountlogin_pw_jy;//密码编辑
    private View tv_forget_pw_jy;//忘记密码
    private TextView tv_protocal_jy;//查看协议

    /**
     * Static, so the value is shared by every instance and outlives this fragment; it mirrors the
     * agreement checkbox after initView and after each agreement toggle.
     */
    public static boolean userAgreementStatus = false; //用户使用协议状态

    @Override
    public void initView(View view){
        tv_login_submit_jy = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_login_submit_jy"));
        tv_login_submit_jy.setOnClickListener(this);
        cb_auto_login_jy = (CheckBox)view.findViewById(ResUtils.getInstance().getIdResByName("cb_auto_login_jy"));;
        //从SharedPreferences中取自动登录的勾选状态，使其生效保持不变
        //检测当前免登陆功能可用性
        if(InitInfo.isDefaultMemoryAutoLogin){
            cb_auto_login_jy.setChecked(SpUtil.getBoolean(mActivity, "auto_login_check"));
        }else {
            //默认不勾选
            cb_auto_login_jy.setChecked(false);
        }
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_autologin")).setOnClickListener(this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);
        // The saved agreement value is written only when login is pressed: "1" once the check
        // passes, "0" when it is rejected. Here an empty value falls back to the configured
        // default, "1" checks the box and any other value unchecks it.
        cb_agree_pro_jy = (CheckBox)view.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));
        cb_agree_pro_jy.setOnClickListener(this);

        //根据保存的用户协议状态设置勾选框
        if(TextUtils.isEmpty(SpUtil.getString(mActivity, "user_allow_agreement_status"))){
            //未保存过状态时使用默认配置
            cb_agree_pro_jy.setChecked(InitInfo.isDefaultAllowUserAgreement);
            FLogger.i(TAG, "用户协议状态：null");
        }else if(SpUtil.getString(mActivity, "user_allow_agreement_status").equals("1")){
            cb_agree_pro_jy.setChecked(true);
            FLogger.i(TAG, "用户协议状态：true");
        }else {
            cb_agree_pro_jy.setChecked(false);
            FLogger.i(TAG, "用户协议状态：false");
        }

        // Seeds the static mirror from whichever branch above set the checkbox.
        userAgreementStatus = cb_agree_pro_jy.isChecked();

        tv_forget_pw_jy = view.findViewById(ResUtils.getInstance().getIdResByName("tv_forget_pw_jy"));
        tv_forget_pw_jy.setOnClickListener(this);
        tv_protocal_jy = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
        tv_protocal_jy.setText("《" + GameService.initInfo.sdkTopicName + "用户协议》");
        tv_protocal_jy.setOnClickListener(this);
        et_accountlogin_pw_jy = (EditText) view.findViewById(ResUtils.getInstance().getIdResByName("et_accountlogin_pw_jy"));
        et_accountlogin_account_jy = (EditTextAccount) view.findViewById(ResUtils.getInstance().getIdResByName("et_accountlogin_account_jy"));
        et_accountlogin_account_jy.setHint(GameService.initInfo.sdkTopicName + "账号/手机号");

        // Must run after both edit fields are looked up, because it writes to them and attaches
        // listeners.
        initAccountStatus();
    }

    /**
     * 账号 输入框 初始状态
     */
    private void initAccountStatus(){
        // 注册相关的监听
        et_accountlogin_account_jy.setDeleteHistoryUserListener(deleteHistoryUserListener);

        // 设置历史登录时：最后一次所登录的用户名称和密码
        String lastUser = SpUtil.getString(mActivity, "last_user_name");
        String lastPass = SpUtil.getString(mActivity, "last_user_pass");
        // Prefills only when both the name and the password were saved; a name without a password
        // leaves the fields empty.
        if(!TextUtils.isEmpty(lastUser) && !TextUtils.isEmpty(lastPass)){
            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(lastUser);
            userInfo.setPassword(lastPass);

            et_accountlogin_account_jy.setText(lastUser);
            et_accountlogin_pw_jy.setText(lastPass);
            // Marks the prefilled pair as a stored user, so pressing login without editing sends
            // lastPass unchanged.
            checkedUserInfo = userInfo;
        }

        // Registered after the prefill, so that prefill's setText calls do not trigger these
        // watchers and wipe the password or checkedUserInfo.
        et_accountlogin_account_jy.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the account clears the password, so a password filled for one
                // account is never sent with a different name.
                LoginMainAccountFragment.this.et_accountlogin_pw_jy.setText("");
                checkedUserInfo = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_accountlogin_pw_jy.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An edited password counts as typed by hand, so it must pass the rule check and
                // be encrypted at login.
                checkedUserInfo = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_accountlogin_account_jy.setCheckHistoryUserListener(checkHistoryUserListener);
        // The callback runs on a worker thread and may fire twice: once from the database and once
        // after the last-game lookup. Each delivery is therefore posted to the UI thread.
        loadUsersInfo(mActivity , new LoadListener() {
            @Override
            public void onLoadComplete(final List<UserInfo> users) {
                UIUtil.runUI(mActivity, new Runnable() {
                    @Override
                    public void run() {
                        et_accountlogin_account_jy.setHistoryUsers(users);
                    }
                });
            }
        });
    }

    /**
     * 控件状态切换
     *
     * @param enable
     */
    private void switchEnable(final boolean enable){
        // Posts to the UI thread, so it can be called from any thread.
        UIUtil.runUI(mActivity, new Runnable() {
            @Override
            public void run() {
                tv_login_submit_jy.setEnabled(enable);
                tv_forget_pw_jy.setEnabled(enable);
                tv_protocal_jy.setEnabled(enable);
            }
        });
    }


    @Override
    public void onClick(View v){
        // Ids are looked up by name at runtime and are not compile-time constants, so an if-chain
        // is used instead of a switch.
        int id = v.getId();
        if(id == ResUtils.getInstance().getIdResByName("tv_protocal_jy")){
            // With no agreement configured, the tab stays open and only shows a toast.
            if(TextUtils.isEmpty(GameService.initInfo.userpro)){
                UIUtil.toastShortOnMain(mActivity, "尚未配置用户协议~");
                return;
            }
            // The parent dialog is closed first, then the protocol dialog is shown through the
            // parent's FragmentManager. The "type" argument carries TYPE_OPEN_LOGIN_MAIN_ACCOUNT
            // into the new dialog.
            BaseDialogFragment currentFragment = (BaseDialogFragment) getParentFragment();
            currentFragment.dismiss(TYPE_CLOSE_CURRENT);
            ProtocalFragment protocalFragment = new ProtocalFragment();
            protocalFragment.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putInt("type", ProtocalFragment.TYPE_OPEN_LOGIN_MAIN_ACCOUNT);
            protocalFragment.setArguments(bundle);
            protocalFragment.show(currentFragment.getFragmentManager(), "LoginMainAccountFragment");
        }else if(id == ResUtils.getInstance().getIdResByName("tv_forget_pw_jy")){
            // Same hand-off as the protocol link: close the parent, then show the forgot-password
            // dialog on its manager.
            BaseDialogFragment currentFragment = (BaseDialogFragment) getParentFragment();
            currentFragment.dismiss(TYPE_CLOSE_CURRENT);
            FragmentManager fm = currentFragment.getFragmentManager();
            ForgetPasswordFragment forgetPw = new ForgetPasswordFragment();
            forgetPw.setCancelable(false);
            forgetPw.show(fm, "LoginMainAccountFragment");
        }else if(id == ResUtils.getInstance().getIdResByName("tv_login_submit_jy")){
            // 检验
            if (!cb_agree_pro_jy.isChecked()) {
                //用户协议未勾选逻辑
                String userAgreeText = "请勾选同意" + GameService.initInfo.sdkTopicName + "用户协议~";
                // A configured message replaces the default text built from sdkTopicName.
                if(!TextUtils.isEmpty(GameService.initInfo.userAgreementNotAllowDesc)){
                    userAgreeText = GameService.initInfo.userAgreementNotAllowDesc;
                }
                UIUtil.toastShortOnMain(mActivity, userAgreeText);

                // Saving "0" makes initView show the box unchecked the next time this tab opens.
                SpUtil.setString(mActivity, "user_allow_agreement_status", "0");
                return;
            }

            SpUtil.setString(mActivity, "user_allow_agreement_status", "1");

            String account = et_accountlogin_account_jy.getText().toString().trim();
            String password = et_accountlogin_pw_jy.getText().toString().trim();
            // An empty result means the name is acceptable; anything else is the message to show.
            String errMsg = RegMsgUtil.checkUserNameLogin(account);
            if(!TextUtils.isEmpty(errMsg)){
                // 不符合规则
                UIUtil.toastShortOnMain(mActivity, errMsg);
                return;
            }
            // The password is trimmed above, so all-space input is rejected here.
            if(TextUtils.isEmpty(password)){
                UIUtil.toastShortOnMain(mActivity, "密码输入为空");
                return;
            }
            // 登录 手机号 密码
            String pass = password;
            // Example: picking history user "abc" sets checkedUserInfo, and its stored password
            // goes straight to startLogin. Retyping either field clears checkedUserInfo, so the
            // password runs through checkPasswordLogin and EncTool.encryptPassword first.
            if (checkedUserInfo == null) {  // 用户手动输入
                errMsg = RegMsgUtil.checkPasswordLogin(password);
                if(!TextUtils.isEmpty(errMsg)){
                    // 不符合规则
                    UIUtil.toastShortOnMain(mActivity, errMsg);
                    return;
                }
                pass = EncTool.encryptPassword(password);
            }
            startLogin(account, pass);
        }else if(id == ResUtils.getInstance().getIdResByName("tv_autologin")){
            // Tapping the label text toggles the auto-login box by hand.
            cb_auto_login_jy.setChecked(!cb_auto_login_jy.isChecked());
        }else if(id == ResUtils.getInstance().getIdResByName("tv_agreepro")){
            // The label toggles the box itself, so the static mirror must be updated here too.
            cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
            FLogger.i(TAG, "用户协议事件1：" + cb_agree_pro_jy.isChecked());
            userAgreementStatus = cb_agree_pro_jy.isChecked();
        }else if(id == ResUtils.getInstance().getIdResByName("cb_agree_pro_jy")){
            // A CheckBox has already flipped its own state before onClick runs, so this branch
            // only logs and mirrors it.
            FLogger.i(TAG, "用户协议事件2：" + cb_agree_pro_jy.isChecked());
            userAgreementStatus = cb_agree_pro_jy.isChecked();
        }
    }

    /**
     * 执行登录
     * @param accountId
     * @param password
     */
    private void startLogin(String accountId, String password){
        ((BaseDialogFragment) getParentFragment()).dismiss(TYPE_CLOSE_CURRENT);
        ((LoginActivity)mActivity).showAutoLoginFragment(AutoLoginFragment.TYPE_LOGIN_ACCOUNT, accountId + "&" + password, cb_auto_login_jy.isChecked());
    }

    /**
     * 用户点选历史账号后，设置账号和密码栏
     */
    EditTextAccount.CheckHistoryUserListener checkHistoryUserListener = new EditTextAccount.CheckHistoryUserListener() {
        // Setting the account text fires its watcher, which clears the password and
        // checkedUserInfo. Setting the password fires the other watcher, which clears
        // checkedUserInfo again. checkedUserInfo is therefore assigned last; assigning it earlier
        // would get it wiped.
        @Override
        public void onCheckUser(UserInfo userInfo) {
            // 当用户选中项目后， 设置密码栏
            et_accountlogin_account_jy.setText(userInfo.getUserName());
            et_accountlogin_pw_jy.setText(userInfo.getPassword());
            checkedUserInfo = userInfo;
        }
    };

    /**
     * 用户点击删除时， 执行该逻辑
     */
    EditTextAccount.DeleteHistoryUserListener deleteHistoryUserListener = new EditTextAccount.DeleteHistoryUserListener() {

        @Override
        public void onDeleteUser(UserInfo userInfo) {

            FLogger.w(TAG, "delete:" + userInfo.getUserName());
            // Removes the row by user name only; the last_user_name and last_user_pass preferences
            // are left as they are.
            UserDbUtils.getInstance().deteleByUserName(userInfo.getUserName());
        }
    };

    /**
     * Receives the history list, possibly more than once, on the worker thread that produced it.
     */
    public interface LoadListener{
        public void onLoadComplete(List<UserInfo> users);
    }

    // 在数据库查询所有用户
    // 在SP中取出最后一次登录的用户， 并调到数据库首，并在回调中加入最近登录游戏信息
    public void loadUsersInfo(final Activity context , final LoadListener loadListener) {

        // The database query and the network lookup run on ThreadManager's worker, away from the
        // UI thread.
        ThreadManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                final List<UserInfo> dbUserInfos = UserDbUtils.getInstance().queryUser();
                // With zero or one saved user, nothing is delivered, so the dropdown is never
                // filled and no last-game lookup is made.
                if (dbUserInfos.size() <= 1) { // 没有用户 或者只有一个账号
                    FLogger.v(TAG, "count less than 2， stop get the lastGame!");
                    return;
                }
                String lastUser = SpUtil.getString(context, "last_user_name");
                String lastPass = SpUtil.getString(context, "last_user_pass");
                if (!TextUtils.isEmpty(lastUser) && !TextUtils.isEmpty(lastPass)) {
                    final UserInfo lastUserInfo = new UserInfo();
                    lastUserInfo.setUserName(lastUser);
                    lastUserInfo.setPassword(lastPass);
                    // Matching uses UserInfo.equals against an object holding only a name and
                    // password. Example: a database list [b, a, c] with last user a becomes [a, b,
                    // c]. If a is missing, it is still inserted at the front and the list grows by
                    // one.
                    if (dbUserInfos.contains(lastUserInfo)) {
                        FLogger.v("jy_sdk", "remove the " + lastUser + " in list ");
                        dbUserInfos.remove(lastUserInfo);
                    } else {
                        FLogger.e("jy_sdk", "didn't found last user in db:" + lastUser);
                    }
                    dbUserInfos.add(0, lastUserInfo); // 将上一次登录用户调到首位
                } else {
                    FLogger.v("jy_sdk", "didn't found last user in sp");
                }

                // First delivery: the ordered database list, without last-game text.
                if (loadListener != null) {
                    loadListener.onLoadComplete(dbUserInfos);
                }
                // Hands over the same list instance, which the lookup edits in place before
                // delivering it again.
                loadLastGame(dbUserInfos, context, loadListener);

            }
        });

    }

    /**
     * 通过接口获取各账号最近登录的游戏信息
     *
     */
    private void loadLastGame(final List<UserInfo> users, final Activity activity, final LoadListener loadListener) {
        if (users.size() == 0) {
            return;
        }

        // Joins the names with commas and drops the trailing comma, so [a, b] becomes "a,b".
        StringBuffer accounts = new StringBuffer();
        for (UserInfo userInfo : users) {
            String account = userInfo.getUserName();
            accounts.append(account + ",");
        }
        // Safe only because the list is non-empty; with no users, the index would be negative,
        // which the size check above prevents.
        accounts.delete(accounts.length() - 1, accounts.length());
        ApiClient.getInstance().sdkGetLastGame(activity.getApplicationContext(), accounts.toString(),
                new IApiCallBack() {

                    @Override
                    public void onFinish(JSONObject result) {
                        String status = result.optString("status");
                        // Any status other than "GDS_00" is logged, and there is no second
                        // delivery.
                        if (!"GDS_00".equals(status)) {
                            FLogger.d("jy_sdk", "获取最近玩的游戏列表失败!");
                            return;
                        }

                        String data = result.optString("data");
                        try {
                            // Expects an array of objects with "name" and "game". Each name is
                            // matched against the list, and a match gets "最新登录:" followed by the
                            // game; names not in the list are ignored.
                            JSONArray jsonArray = new JSONArray(data);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                String name = json.optString("name");
                                String lastGame = json.optString("game");
                                UserInfo userInfo = new UserInfo();
                                userInfo.setUserName(name);

                                if (users.contains(userInfo)) {
                                    int index = users.indexOf(userInfo);
                                    users.get(index).setLastGame("最新登录:" + lastGame);
                                }
                            }
                            // Second delivery, with the same list now annotated. A parse error
                            // skips it, and the first delivery's list stays in place.
                            if (loadListener != null) {
                                loadListener.onLoadComplete(users);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FLogger.Ex("jy_sdk", e);
                        }

                    }
                });
    }

    @Override
    public String getLayoutName(){
        // Resource name of the layout used for this tab.
        return "jy_login_account_fragment";
    }
}
