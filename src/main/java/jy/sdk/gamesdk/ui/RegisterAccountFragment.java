/*
 * Runs the account registration dialog: it reads a username and two password entries and only
 * submits when the agreement checkbox is ticked. The checkbox choice is persisted in SpUtil under
 * user_allow_agreement_status. Input is checked by RegMsgUtil, then the encrypted second password
 * goes to ApiClient.sdkNormalReg. A success response with a non-empty sid stores the user through
 * GameService.syncUser, uploads a DataInfo record, reports registration and login to
 * LoginActivity, and dismisses with TYPE_CALL_BACK_SUC. Submit and back stay disabled from sending
 * until onFinish re-enables them.
 */
package jy.sdk.gamesdk.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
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
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.JyVerifyView;

import org.json.JSONObject;

/**
 * Registration dialog. A successful registration dismisses with TYPE_CALL_BACK_SUC, which finishes
 * the host activity. Any other dismissal goes back to the login main screen.
 */
public class RegisterAccountFragment extends BaseDialogFragment implements View.OnClickListener {

    private JyVerifyView tv_verifycode;
    private EditText et_username, et_password1, et_password2;
    /**
     * The back row and the submit button are kept as fields because switchEnable toggles both of
     * them around the request.
     */
    private View rl_title_back_jy, tv_reg_submit;
    private CheckBox cb_agree_pro_jy;
    /**
     * Shown only while the username field has focus, through the focus listener set up below.
     */
    private TextView jy_register_account_tips;

    @Override
    public void initView(View parent) {
        TextView title_bar = (TextView) parent.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"));
        title_bar.setText(InitInfo.sdkTopicName + "账号注册");
        tv_verifycode = (JyVerifyView) parent.findViewById(ResUtils.getInstance().getIdResByName("tv_verifycode"));
        jy_register_account_tips = (TextView) parent.findViewById(ResUtils.getInstance().getIdResByName("jy_register_account_tips"));
        et_username = (EditText) parent.findViewById(ResUtils.getInstance().getIdResByName("et_username"));
        et_password1 = (EditText) parent.findViewById(ResUtils.getInstance().getIdResByName("et_password1"));
        et_password2 = (EditText) parent.findViewById(ResUtils.getInstance().getIdResByName("et_password2"));
        parent.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);
        rl_title_back_jy = parent.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy"));
        rl_title_back_jy.setOnClickListener(this);
        tv_reg_submit = parent.findViewById(ResUtils.getInstance().getIdResByName("tv_reg_submit"));
        parent.findViewById(ResUtils.getInstance().getIdResByName("tv_reg_submit")).setOnClickListener(this);

        cb_agree_pro_jy = (CheckBox) parent.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));
        cb_agree_pro_jy.setOnClickListener(this);


        // The stored choice wins over the configured default: with nothing stored the box takes
        // InitInfo.isDefaultAllowUserAgreement, a stored "1" ticks it, and any other stored value,
        // such as the "0" written on refusal, leaves it unticked.
        if (TextUtils.isEmpty(SpUtil.getString(mActivity, "user_allow_agreement_status"))) {
            cb_agree_pro_jy.setChecked(InitInfo.isDefaultAllowUserAgreement);
        } else {
            if (SpUtil.getString(mActivity, "user_allow_agreement_status").equals("1")) {
                cb_agree_pro_jy.setChecked(true);
            } else {
                cb_agree_pro_jy.setChecked(false);
            }
        }


        TextView tv_protocal_jy = (TextView) parent.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
        tv_protocal_jy.setText("《" + InitInfo.sdkTopicName + "用户协议》");
        tv_protocal_jy.setOnClickListener(this);

        // Focus leaving the username field, for example moving to a password field, hides the tips
        // again.
        et_username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    jy_register_account_tips.setVisibility(View.VISIBLE);
                } else {
                    jy_register_account_tips.setVisibility(View.GONE);
                }
            }
        });
        // A dismissal with TYPE_CALL_BACK_SUC finishes the host activity and returns before the
        // fallback. Every other dismissal, including the back row, reopens the login main screen
        // in CHECK_ACCOUNT mode, which requires the host to be a LoginActivity.
        setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int type) {
                if (type == TYPE_CALL_BACK_SUC) {
                    mActivity.finish();
                    return;
                }
                ((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
            }
        });
    }


    @Override
    public String getLayoutName() {
        return "jy_register_account";
    }

    /**
     * Each branch compares the clicked view's id with an id resolved by name through ResUtils at
     * click time.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("rl_title_back_jy")) {
            dismiss();
        } else if (id == ResUtils.getInstance().getIdResByName("tv_protocal_jy")) {
            if (TextUtils.isEmpty(InitInfo.userpro)) {
                UIUtil.toastShortOnMain(mActivity, "尚未配置用户协议~");
                return;
            }
            ProtocalFragment protocalFragment = new ProtocalFragment();
            protocalFragment.setCancelable(false);
            Bundle bundle = new Bundle();
            // The type argument tells ProtocalFragment that it was opened from normal
            // registration.
            bundle.putInt("type", ProtocalFragment.TYPE_OPEN_NORMAL_REG);
            protocalFragment.setArguments(bundle);
            protocalFragment.show(getFragmentManager(), "LoginMainAccountFragment");
        } else if (id == ResUtils.getInstance().getIdResByName("tv_reg_submit")) {//注册
            // Refusing stores "0", so the next time the dialog opens the box starts unticked, even
            // when the configured default is to allow.
            if (!cb_agree_pro_jy.isChecked()) {
                String message = "请勾选同意" + InitInfo.sdkTopicName + "用户协议~";
                if (!TextUtils.isEmpty(InitInfo.userAgreementNotAllowDesc)) {
                    message = InitInfo.userAgreementNotAllowDesc;
                }
                UIUtil.toastShortOnMain(mActivity, message);
                SpUtil.setString(mActivity, "user_allow_agreement_status", "0");
                return;
            }
            // Acceptance is stored before validation runs, so it is remembered even when checkInfo
            // then rejects the input.
            SpUtil.setString(mActivity, "user_allow_agreement_status", "1");
            String username = et_username.getText().toString().trim();
            String password1 = et_password1.getText().toString().trim();
            String password2 = et_password2.getText().toString().trim();
            if (!checkInfo(username, password1, password2)) {
                return;
            }
            // Disabling happens before the request so a second tap cannot start another
            // registration while this one is pending.
            switchEnable(false);
            // Only the second password entry is encrypted and sent, after checkInfo has accepted
            // the pair.
            startReg(username, EncTool.encryptPassword(password2));

        } else if (id == ResUtils.getInstance().getIdResByName("tv_agreepro")) {
            // setChecked does not fire the checkbox's own click listener, so a tap on the text
            // logs only the first message.
            cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
            FLogger.i(TAG, "用户协议事件1：" + cb_agree_pro_jy.isChecked());
        } else if (id == ResUtils.getInstance().getIdResByName("cb_agree_pro_jy")) {
            FLogger.i(TAG, "用户协议事件2：" + cb_agree_pro_jy.isChecked());
        }
    }

    /**
     * Goes through UIUtil.runUI so the same toggle works both from a click and from the API
     * callback.
     */
    private void switchEnable(final boolean enable) {
        UIUtil.runUI(mActivity, new Runnable() {
            @Override
            public void run() {
                tv_reg_submit.setEnabled(enable);
                rl_title_back_jy.setEnabled(enable);
            }
        });
    }

    /**
     * The password argument is already encrypted, and the same value is handed to
     * GameService.syncUser on success.
     */
    private void startReg(final String username, final String password) {
        ApiClient.getInstance().sdkNormalReg(mActivity, username, password, new IApiCallBack() {

            @Override
            public void onFinish(JSONObject jsonObject) {
                // Controls are re-enabled first, so the user can retry after any outcome,
                // including the empty-sid case below.
                switchEnable(true);
                // On any status other than the expected success value, the server message is
                // toasted and a DataInfo is uploaded that carries the status and message joined by
                // a space.
                if (!"YHZC_000".equals(jsonObject.optString("status"))) {
                    UIUtil.toastShortOnMain(mActivity, "error," + jsonObject.optString("msg"));
                    ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 6, username, mActivity.getPackageName(), jsonObject.optString("status") + " " + jsonObject.optString("msg")));
                } else {
                    final String sid = jsonObject.optString("sid");
                    // A success response without a sid shows a toast and returns, so nothing is
                    // stored, nothing is uploaded and the dialog stays open.
                    if (TextUtils.isEmpty(sid)) {
                        UIUtil.toastShortOnMain(mActivity, "注册失败,sid为空");
                        return;
                    }
                    // The order is store the user, upload the record, report registration, report
                    // login, and dismiss last. That final dismiss reaches the listener, which
                    // finishes the activity.
                    GameService.syncUser(mActivity, username, password, sid, false);
                    ApiClient.getInstance().sdkDataUpload(mActivity, new DataInfo(3, 5, username, mActivity.getPackageName()));

                    LoginActivity.onReg("account", jsonObject.optString("userId"));
                    LoginActivity.onLoginSuc(sid, jsonObject.optString("userId"));
                    RegisterAccountFragment.this.dismiss(TYPE_CALL_BACK_SUC);
                }
            }
        });

    }

    /**
     * The dismiss listener in initView compares against this value (1) to tell a successful
     * registration from any other close.
     */
    private static int TYPE_CALL_BACK_SUC = 1;

    /**
     * RegMsgUtil returns an empty string for valid input. The username is checked first, so only
     * the first error found is toasted.
     */
    private boolean checkInfo(String username, String password1, String password2) {
        String usernameError = RegMsgUtil.checkUserNameReg(username);
        if (!TextUtils.isEmpty(usernameError)) {
            UIUtil.toastShortOnMain(mActivity, usernameError);
            return false;
        }

        String passwordError = RegMsgUtil.checkPassword(password1, password2);
        if (!TextUtils.isEmpty(passwordError)) {
            UIUtil.toastShortOnMain(mActivity, passwordError);
            return false;
        }
        return true;
    }
}
