/*
 * Sets a new password after phone verification: the phone and verification code come from the
 * fragment arguments. The password pair is checked by RegMsgUtil, and the encrypted second entry
 * is sent with them to ApiClient.sdkFindPassReset. A success status closes the dialog and asks the
 * user to log in again, while any other status leaves it open with the server message. Every
 * dismissal returns to the login main screen, and toggling the eye on the first field also masks
 * or reveals the second.
 */
package jy.sdk.gamesdk.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.widget.EditTextPassword;

import org.json.JSONObject;

public class ResetPassFragment extends BaseDialogFragment implements View.OnClickListener {
    private EditTextPassword et_password1;
    private EditText et_password2;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("rl_title_back_jy")) {
            dismiss();
        } else if (id == ResUtils.getInstance().getIdResByName("tv_reset_submit")) {
            String password1 = et_password1.getText().toString().trim();
            String password2 = et_password2.getText().toString().trim();
            if (!checkInfo(password1, password2)) {
                return;
            }
            // The caller must supply arguments with phone and vcode, since this screen never asks
            // for them itself.
            final String phone = getArguments().getString("phone");
            final String vcode = getArguments().getString("vcode");
            ApiClient.getInstance().sdkFindPassReset(mActivity, phone, vcode, EncTool.encryptPassword(password2), new IApiCallBack() {

                @Override
                public void onFinish(JSONObject jsonObject) {
                    // A failed reset keeps the dialog open with the entered passwords, so the user
                    // can resubmit.
                    if (!"YHZHMM_012".equals(jsonObject.optString("status"))) {
                        UIUtil.toastShortOnMain(mActivity, "error:" + jsonObject.optString("msg"));
                        return;
                    }
                    // Dismissing runs the listener from initView, which shows the login main
                    // screen, and the success toast follows it.
                    ResetPassFragment.this.dismiss();
                    UIUtil.toastShortOnMain(mActivity, "修改成功，请重新输入密码登录");
                }
            });
        }
    }

    /**
     * An empty result from RegMsgUtil.checkPassword means the pair is accepted, and any other text
     * is shown as a toast.
     */
    private boolean checkInfo(String password1, String password2) {
        String pwdResult = RegMsgUtil.checkPassword(password1, password2);
        if (!TextUtils.isEmpty(pwdResult)) {
            UIUtil.toastShortOnMain(mActivity, pwdResult);
            return false;
        }
        return true;
    }

    @Override
    public void initView(View parent) {
        parent.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy")).setOnClickListener(this);
        parent.findViewById(ResUtils.getInstance().getIdResByName("tv_reset_submit")).setOnClickListener(this);
        TextView title_bar = (TextView) parent.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"));
        title_bar.setText("设置新密码");
        et_password1 = (EditTextPassword) parent.findViewById(ResUtils.getInstance().getIdResByName("et_password1"));
        et_password2 = (EditText) parent.findViewById(ResUtils.getInstance().getIdResByName("et_password2"));

        // The eye control belongs only to the first field, so this listener applies the same mask
        // state to the second field to keep both readable or both hidden.
        et_password1.setEyeChangeListener(new EditTextPassword.EyeChangeListener() {
            @Override
            public void onEyeChange(boolean isClose) {
                if (isClose) {
                    et_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    et_password2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        // Registered for every dismissal type, so the back row and a successful reset both return
        // to the login main screen in CHECK_ACCOUNT mode.
        setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int type) {
                ((LoginActivity) mActivity).showLoginMainFragment(LoginMainFragment.CHECK_ACCOUNT);
            }
        });
    }

    @Override
    public String getLayoutName() {
        return "jy_reset_password";
    }
}
