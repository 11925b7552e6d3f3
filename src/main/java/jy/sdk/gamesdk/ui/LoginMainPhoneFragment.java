/*
 * Phone-number login: the user requests an SMS code and then submits the phone number and code,
 * which LoginActivity passes to the auto-login screen. Submitting requires the agreement checkbox
 * to be checked. The choice is saved under "user_allow_agreement_status" and copied into the
 * static userAgreementStatus, which the parent login dialog reads before fast registration. The
 * fragment must be a child of a BaseDialogFragment inside a LoginActivity, because submitting or
 * opening the agreement casts both and dismisses the parent with TYPE_CLOSE_CURRENT. setDefPhone
 * must be called before initView to prefill the number.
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
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.CountDownTimerButton;

import org.json.JSONObject;

/**
 * 手机号登陆fragment
 *
 */
public class LoginMainPhoneFragment extends BaseDialogFragment implements View.OnClickListener {
    private CountDownTimerButton btn_countdown_jy;
    private TextView tv_login_submit_jy;
    private EditText et_jy_login_vercode, et_jy_login_phone;
    private TextView tv_forget_pw_jy;
    private CheckBox cb_auto_login_jy, cb_agree_pro_jy;
    private TextView tv_protocal_jy;

    private String defPhone = "";//默认填入的手机号
    /**
     * Static, so it is shared by every instance and stays readable by LoginMainFragment after this
     * child is gone; it is refreshed in initView and on each agreement toggle.
     */
    public static boolean userAgreementStatus;	//用户已经勾选或取消同意用户协议
    public void setDefPhone(String defPhone){
        this.defPhone = defPhone;
    }

    @Override
    public String getLayoutName() {
        return "jy_login_phone_fragment";
    }

    @Override
    public void initView(View view) {
        btn_countdown_jy = (CountDownTimerButton) view.findViewById(ResUtils.getInstance().getIdResByName("btn_countdown_jy"));
        btn_countdown_jy.setOnClickListener(this);
        tv_login_submit_jy = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_login_submit_jy"));
        tv_login_submit_jy.setText("登录&注册");
        tv_login_submit_jy.setOnClickListener(this);

        view.findViewById(ResUtils.getInstance().getIdResByName("tv_autologin")).setOnClickListener(this);
        view.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);
        cb_auto_login_jy = (CheckBox) view.findViewById(ResUtils.getInstance().getIdResByName("cb_auto_login_jy"));
        cb_auto_login_jy.setChecked(SpUtil.getBoolean(mActivity, "auto_login_check"));

        cb_agree_pro_jy  = (CheckBox)view.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));
        cb_agree_pro_jy.setOnClickListener(this);
        // A saved choice takes precedence: nothing saved uses
        // InitInfo.isDefaultAllowUserAgreement, "1" checks the box, and any other saved value
        // unchecks it.
        if (TextUtils.isEmpty(SpUtil.getString(mActivity, "user_allow_agreement_status"))){
            cb_agree_pro_jy.setChecked(InitInfo.isDefaultAllowUserAgreement);
        }else{  // 1表示选择同意，要优先从缓存读取
            if (SpUtil.getString(mActivity, "user_allow_agreement_status").equals("1")){
                cb_agree_pro_jy.setChecked(true);
            }else{
                cb_agree_pro_jy.setChecked(false);
            }
        }
        userAgreementStatus = cb_agree_pro_jy.isChecked();

        tv_protocal_jy = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
        tv_protocal_jy.setText("《" + GameService.initInfo.sdkTopicName + "用户协议》");
        tv_protocal_jy.setOnClickListener(this);
        et_jy_login_vercode = (EditText) view.findViewById(ResUtils.getInstance().getIdResByName("et_jy_login_vercode"));
        et_jy_login_phone = (EditText) view.findViewById(ResUtils.getInstance().getIdResByName("et_jy_login_phone"));
        et_jy_login_phone.setText(defPhone);
        tv_forget_pw_jy = (TextView) view.findViewById(ResUtils.getInstance().getIdResByName("tv_forget_pw_jy"));
        // The forgot-password link is always hidden on this screen.
        tv_forget_pw_jy.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ResUtils.getInstance().getIdResByName("btn_countdown_jy")) {
            final String phoneNum = et_jy_login_phone.getText().toString().trim();
            if(!RegMsgUtil.checkPhone(phoneNum)){
                UIUtil.toastShortOnMain(mActivity, "手机号格式错误!");
                return;
            }
            // The countdown starts before the request, so it runs even when the server rejects the
            // request.
            btn_countdown_jy.startTimeDown();
            ApiClient.getInstance().sdkGetVerify(mActivity, ApiClient.Vtype.PHONE_LOGIN, new IApiCallBack() {
                @Override
                public void onFinish(JSONObject json) {
                    // Only status "YHZCYZ_000" means the code was sent; any other status shows the
                    // server's msg.
                    if (!"YHZCYZ_000".equals(json.optString("status"))) {
                        FLogger.e("jy_sdk", "验证码获取失败!" + json.optString("msg"));
                        UIUtil.toastShortOnMain(mActivity, "error " + json.optString("msg") );
                    } else {
                        UIUtil.toastShortOnMain(mActivity, "请留意验证码~");
                    }
                }
            }, phoneNum);

        } else if (id == ResUtils.getInstance().getIdResByName("tv_login_submit_jy")) {     // 免注册登录
            // The agreement is checked before the phone and code are validated, and the result is
            // saved even when the input later fails validation.
            if(!cb_agree_pro_jy.isChecked()){
                String agreementTip = "请勾选同意" + GameService.initInfo.sdkTopicName + "用户协议~";
                String agreementDesc = !TextUtils.isEmpty(InitInfo.userAgreementNotAllowDesc)
                        ? InitInfo.userAgreementNotAllowDesc : agreementTip;
                UIUtil.toastShortOnMain(mActivity, agreementDesc);

                SpUtil.setString(mActivity, "user_allow_agreement_status", "0");   // 0表示不同意
                return;
            }else{
                SpUtil.setString(mActivity, "user_allow_agreement_status", "1");   // 1表示同意
            }
            final String phoneNum = et_jy_login_phone.getText().toString().trim();
            final String verifyCode = et_jy_login_vercode.getText().toString().trim();
            // checkPhoneVcode returns an empty string when both values are valid, or an error
            // message to show otherwise.
            String failInfo = RegMsgUtil.checkPhoneVcode(phoneNum, verifyCode);
            if (!TextUtils.isEmpty(failInfo)) {
                UIUtil.toastShortOnMain(mActivity, failInfo);
                return;
            }
            startRegOrLogin(phoneNum, verifyCode);

        } else if (id == ResUtils.getInstance().getIdResByName("tv_protocal_jy")) {
            if (TextUtils.isEmpty(GameService.initInfo.userpro)) {
                UIUtil.toastShortOnMain(mActivity, "尚未配置用户协议~");
                return;
            }

            // The parent dialog's children are closed before the agreement opens, and
            // ProtocalFragment is shown on the parent's manager with TYPE_OPEN_LOGIN_MAIN_PHONE.
            BaseDialogFragment main = (BaseDialogFragment) getParentFragment();
            main.dismiss(TYPE_CLOSE_CURRENT);

            ProtocalFragment protocalFragment = new ProtocalFragment();
            protocalFragment.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putInt("type", ProtocalFragment.TYPE_OPEN_LOGIN_MAIN_PHONE);
            protocalFragment.setArguments(bundle);
            protocalFragment.show(main.getFragmentManager(), "LoginMainPhoneFragment");

        } else if (id == ResUtils.getInstance().getIdResByName("tv_autologin")) {
            // The label toggles the checkbox manually, since tapping the text does not change the
            // CheckBox itself.
            cb_auto_login_jy.setChecked(!cb_auto_login_jy.isChecked());

        } else if (id == ResUtils.getInstance().getIdResByName("tv_agreepro")) {
            cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
            FLogger.i(TAG, "用户协议事件1："+cb_agree_pro_jy.isChecked());
            // The static flag must follow every toggle, because the parent reads it instead of the
            // checkbox.
            userAgreementStatus = cb_agree_pro_jy.isChecked();
        }else if (id == ResUtils.getInstance().getIdResByName("cb_agree_pro_jy")) {
            FLogger.i(TAG, "用户协议事件2："+cb_agree_pro_jy.isChecked());
            // A CheckBox toggles its own state before its click listener runs, so isChecked()
            // already returns the new value.
            userAgreementStatus = cb_agree_pro_jy.isChecked();
        }
    }

    /**
     * 按钮是否允许点击
     *
     * @param enable
     */
    private void switchEnable(final boolean enable) {
        // Runs through runUI so it can be called from an API callback thread.
        UIUtil.runUI(mActivity, new Runnable() {

            @Override
            public void run() {
                tv_login_submit_jy.setEnabled(enable);
                tv_protocal_jy.setEnabled(enable);
            }
        });
    }

    /**
     *  免注册登录
     */
    @SuppressLint("NewApi")
    private void startRegOrLogin(String phoneNum, String verifyCode){
        BaseDialogFragment main = (BaseDialogFragment)getParentFragment();
        // The parent's children are closed first; then the phone and code are joined with "&",
        // e.g. phone P and code 1234 become "P&1234", and sent with the auto-login checkbox state.
        main.dismiss(TYPE_CLOSE_CURRENT);
        ((LoginActivity)mActivity).showAutoLoginFragment(AutoLoginFragment.TYPE_LOGIN_PHONE, phoneNum + "&" +verifyCode, cb_auto_login_jy.isChecked());
    }
}
