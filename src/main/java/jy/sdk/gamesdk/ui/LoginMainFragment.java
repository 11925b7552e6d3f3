/*
 * Hosts the login dialog, which switches between a phone-login child and an account-login child
 * with a radio group and offers the fast-registration and account-registration links. initView
 * builds both children, picks the starting tab from the "checkType" argument and hides parts of
 * the footer according to InitInfo.regHide. Clicks on the links close the dialog with a type code,
 * and loginMainFragmentDisMissListener acts on that code. Fast registration requests an account
 * from the server, shows it in FastRegFragment and syncs the user with GameService, or reopens
 * this dialog on the account tab when it fails.
 */
package jy.sdk.gamesdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.JyImageUtil;
import jy.sdk.gamesdk.utils.SpUtil;

import org.json.JSONObject;

/**
 * 登陆、注册fragment
 *
 */
@SuppressLint("NewApi")
public class LoginMainFragment extends BaseDialogFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, DialogInterface.OnKeyListener{
    private RadioGroup radioGroup;
    int containerId;
    private Fragment currentFragment;
    private LoginMainPhoneFragment loginMainPhoneFragment;
    private LoginMainAccountFragment loginMainAccountFragment;
    private ImageView iv_logo;
    /**
     * Optional account data from the "accountParam" argument; only element 0 is read, as the phone
     * fragment's default number.
     */
    private String[] accountParams;//若已经选择了账号

    public static final int CHECK_PHONE = 1;    // 手机登录
    public static final int CHECK_ACCOUNT = 2;  // 账号登录
    public final static int open_FastRegFragment = 1;    // 快速注册
    public final static int open_RegisterAccountFragment = 2;  //账号注册
    /**
     * Tab codes here differ from CHECK_PHONE/CHECK_ACCOUNT: onCheckedChanged sets 1 for the
     * account tab and 2 for the phone tab, and onClick uses this value to pick which child's
     * agreement flag to check.
     */
    private int currentTag = 1;//当前选中的按钮，1代表账号登录，2代表手机号登录

    @Override
    public void onStart() {
        super.onStart();
        // The key listener is attached in onStart because the dialog exists by then; a fragment
        // shown without a dialog or window keeps the default key handling.
        if( getDialog()==null || getDialog().getWindow()==null) return;
        getDialog().setOnKeyListener(this);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        FLogger.i(TAG, "按键_loginMain:" + keyCode);
        // Returning true consumes the back key so the dialog stays open; returning false lets the
        // dialog handle back as usual, which InitInfo.isAllowKeyBackLogin enables.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (InitInfo.isAllowKeyBackLogin){
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initView(View view) {
        iv_logo = (ImageView)view.findViewById(ResUtils.getInstance().getIdResByName("iv_logo"));
        JyImageUtil.build(mActivity).bindBitmap(GameService.initInfo.logoUrl, iv_logo, null);
        containerId = ResUtils.getInstance().getIdResByName("jy_login_main_container");
        loginMainPhoneFragment = new LoginMainPhoneFragment();
        loginMainAccountFragment = new LoginMainAccountFragment();

        // getArguments() is read without a null check, so callers must always pass a Bundle.
        accountParams = getArguments().getStringArray("accountParam");
        if (accountParams != null && accountParams.length > 0){
            loginMainPhoneFragment.setDefPhone(accountParams[0]);
        }

        radioGroup = (RadioGroup) view.findViewById(ResUtils.getInstance().getIdResByName("jy_login_main_radio_group"));
        // The listener is registered before setChecked below, so checking a button runs
        // onCheckedChanged and shows the first child right away.
        radioGroup.setOnCheckedChangeListener(this);

        // A checkType other than 1 or 2 checks neither button, and no child appears until the user
        // taps a tab.
        int checkType = getArguments().getInt("checkType", CHECK_PHONE);
        if (checkType == CHECK_PHONE){ //1是手机登录
            RadioButton rb_phone_login = (RadioButton)view.findViewById(ResUtils.getInstance().getIdResByName("jy_game_sdk_phone_login_btn"));
            rb_phone_login.setChecked(true);
        } else if (checkType == CHECK_ACCOUNT){ //2是账号登录

            RadioButton rb_account_login = (RadioButton)view.findViewById(ResUtils.getInstance().getIdResByName("jy_game_sdk_account_login_btn"));
            rb_account_login.setChecked(true);
        }

        View tv_fast_reg_game = view.findViewById(ResUtils.getInstance().getIdResByName("tv_fast_reg_game_jy"));
        tv_fast_reg_game.setOnClickListener(this);

        TextView tv_account_reg = (TextView)view.findViewById(ResUtils.getInstance().getIdResByName("tv_account_reg_jy"));
        tv_account_reg.setText(GameService.initInfo.sdkTopicName + "账号注册");
        tv_account_reg.setOnClickListener(this);
        // Routes the type codes passed to dismiss (open_FastRegFragment,
        // open_RegisterAccountFragment and the close codes) to the listener defined at the bottom
        // of this class.
        setFragmentDismissListener(loginMainFragmentDisMissListener);
        View loginFooter = view.findViewById(ResUtils.getInstance().getIdResByName("login_footer"));
        regMethod(loginFooter, tv_fast_reg_game, tv_account_reg);


    }

    // regHide: 1隐藏快速注册，2隐藏账号注册，3隐藏整个底部
    private void regMethod(View loginFooter, View tv_fast_reg_game, TextView tv_account_reg) {
        // INVISIBLE hides a single link but keeps its space, while GONE removes the whole footer
        // from layout; any other regHide value leaves everything visible.
        switch (InitInfo.regHide){
            case 1:
                tv_fast_reg_game.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv_account_reg.setVisibility(View.INVISIBLE);
                break;
            case 3:
                loginFooter.setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == ResUtils.getInstance().getIdResByName("jy_game_sdk_account_login_btn")) {
            // Children can be null here after dismissChild cleared them, so they are rebuilt on
            // demand.
            if (loginMainAccountFragment == null) {
                loginMainAccountFragment = new LoginMainAccountFragment();
            }
            switchFragment(loginMainAccountFragment);
            currentTag = 1;

        } else if (checkedId == ResUtils.getInstance().getIdResByName("jy_game_sdk_phone_login_btn")) {
            if (loginMainPhoneFragment == null) {
                loginMainPhoneFragment = new LoginMainPhoneFragment();
            }
            switchFragment(loginMainPhoneFragment);
            currentTag = 2;
        }

    }

    /**
     * 切换fragment
     *
     * @param targetFragment
     */
    void switchFragment(Fragment targetFragment) {
        // Re-selecting the current child does nothing, so no transaction is started.
        if (currentFragment == targetFragment) { //如果子fragment为同一个则不刷新
            FLogger.e(TAG, targetFragment.getClass().getSimpleName() + " is currentFragment");
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            // The previous child is only hidden, not removed, so its entered text survives a tab
            // switch.
            transaction.hide(currentFragment);
        }
        currentFragment = targetFragment;
        // Both children are added under the same tag "tag", so findFragmentByTag finds whichever
        // was added first. A target is added when it is not yet attached or no tagged child
        // exists; otherwise it is only shown. commitAllowingStateLoss lets the switch run even
        // after state has been saved.
        if (!targetFragment.isAdded() || fragmentManager.findFragmentByTag("tag") == null) {
            transaction.add(containerId, targetFragment, "tag").commitAllowingStateLoss();
        } else {
            transaction.show(targetFragment).commitAllowingStateLoss();
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("tv_fast_reg_game_jy")) {
            // The agreement flag is read from the child of the active tab, e.g. currentTag 2
            // checks LoginMainPhoneFragment.userAgreementStatus. Both flags are static and are set
            // by the children's initView and click handlers.
            if((currentTag == 1 && !LoginMainAccountFragment.userAgreementStatus) ||
                    (currentTag == 2 && !LoginMainPhoneFragment.userAgreementStatus)){
                String agreementTip = "请勾选同意" + GameService.initInfo.sdkTopicName + "用户协议~";
                String agreementDesc = !TextUtils.isEmpty(InitInfo.userAgreementNotAllowDesc)
                        ? InitInfo.userAgreementNotAllowDesc : agreementTip;
                UIUtil.toastShortOnMain(mActivity, agreementDesc);

                // The refusal ("0") or consent ("1") is saved so the phone child restores its
                // checkbox from it on its next initView.
                SpUtil.setString(mActivity, "user_allow_agreement_status", "0");
                return;
            }else{
                SpUtil.setString(mActivity, "user_allow_agreement_status", "1");
            }
            // Fast registration itself is not started here; the listener calls fastReg after
            // receiving this code.
            dismiss(open_FastRegFragment);

        } else if (id == ResUtils.getInstance().getIdResByName("tv_account_reg_jy")) {
            dismiss(open_RegisterAccountFragment);
        }
    }

    /**
     * 快速注册
     */
    protected void fastReg(final Activity activity) {
        ApiClient.getInstance().sdkFastReg(activity, new IApiCallBack() {

            @Override
            public void onFinish(JSONObject json) {
                // Only status "YHYKZC_000" counts as success; any other status is reported through
                // sdkDataUpload and a toast, then the login dialog is reopened.
                if ("YHYKZC_000".equals(json.optString("status"))) {
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) {
                        UIUtil.toastShortOnMain(activity, "获取账号密码失败，请重试!");
                        showLoginMain(activity);
                        return;
                    }
                    final String sid = data.optString("sid");
                    final String name = data.optString("name");
                    final String pwd = data.optString("pwd");
                    final String userid = data.optString("userId");
                    // sid, name and pwd must all be non-empty; userId is passed on even when it is
                    // empty.
                    if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                        UIUtil.toastShortOnMain(activity, "获取账号密码sid失败，请重试!");
                        showLoginMain(activity);
                        return;
                    }
                    final Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("sid", sid);
                    bundle.putString("userId", userid);
                    bundle.putString("pwd", pwd);

                    // The callback may arrive off the UI thread, so the fragment is shown through
                    // runUI; setCancelable(false) keeps the user from dismissing it without an
                    // explicit action.
                    UIUtil.runUI(activity, new Runnable() {
                        @Override
                        public void run() {
                            FastRegFragment fastRegfragment = new FastRegFragment();
                            fastRegfragment.setArguments(bundle);
                            fastRegfragment.setCancelable(false);
                            fastRegfragment.show(activity.getFragmentManager(), "LoginMainFragment");
                        }
                    });
                    //同步用户 sid
                    GameService.syncUser(activity, name, EncTool.encryptPassword(pwd), sid, false);
                    // Success records the new account name; the failure branch below records
                    // "status msg" instead.
                    ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 1, name, mActivity.getPackageName()));

                } else {
                    ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 2, json.optString("status")+" "+json.optString("msg"), mActivity.getPackageName()));
                    UIUtil.toastShortOnMain(activity, "error~" + json.optString("msg") + "");
                    showLoginMain(activity);
                }
            }

            // Reopens the dialog on the account tab; the cast requires the hosting activity to be
            // a LoginActivity.
            private void showLoginMain(final Activity activity) {
                UIUtil.runUI(activity, new Runnable() {
                    @Override
                    public void run() {
                        ((LoginActivity) activity).showLoginMainFragment(CHECK_ACCOUNT);
                    }
                });
            }
        });
    }

    private OnFragmentDismissListener loginMainFragmentDisMissListener = new OnFragmentDismissListener() {
        @Override
        public void onFragmentDismiss(int type) {
            // A normal close removes the children and then finishes the activity, ending the login
            // flow.
            if (type == TYPE_CLOSE_NORMAL) {
                FLogger.e(TAG, "TYPE_CLOSE_NORMAL");
                dismissChild();
                mActivity.finish();
            } else if (type == open_FastRegFragment) {
                // The request is started before the children are dismissed; its callback then
                // shows FastRegFragment or reopens the login dialog.
                fastReg(mActivity);
                dismissChild();
            } else if (type == open_RegisterAccountFragment) {
                // Registration opens on top without dismissing the children, unlike the other
                // branches.
                RegisterAccountFragment reg = new RegisterAccountFragment();
                reg.setCancelable(false);
                reg.show(getFragmentManager(), "LoginMainFragment");
            }
            else if (type == TYPE_CLOSE_CURRENT) {
                FLogger.e(TAG, "TYPE_CLOSE_CURRENT");
                dismissChild();
            }
        }

        // Dismisses each attached child and nulls its field, so onCheckedChanged creates a fresh
        // instance if this dialog is used again.
        private void dismissChild() {
            if (loginMainAccountFragment != null && loginMainAccountFragment.isAdded()) {
                loginMainAccountFragment.dismiss();
                loginMainAccountFragment = null;
            }
            if (loginMainPhoneFragment != null && loginMainPhoneFragment.isAdded()) {
                loginMainPhoneFragment.dismiss();
                loginMainPhoneFragment = null;
            }

        }
    };

    @Override
    public String getLayoutName() {
        return "jy_login_main_fragment";
    }
}
