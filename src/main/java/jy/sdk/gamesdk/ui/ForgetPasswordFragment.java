/*
 * First step of password recovery: the user enters a phone number and an SMS code. The timer
 * button validates the phone and requests a RESET_PASS code. "Next" validates the format locally,
 * then has the server check the code, then opens ResetPassFragment with "phone" and "vcode" and
 * dismisses itself with open_ResetPassFragment. The dismiss listener returns to the login main
 * page for any other close type. A tip line shows the server tip or the support QQ, and tapping it
 * opens a QQ chat.
 */
package jy.sdk.gamesdk.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.widget.CountDownTimerButton;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class ForgetPasswordFragment extends BaseDialogFragment implements View.OnClickListener{

    private TextView tv_next_step;
    private EditText et_sms_verify, et_phone_number;
    private CountDownTimerButton btn_time_down;
    /**
     * Close types passed to dismiss(int): 1 means the reset page was opened, and 2 is also handed
     * to showLoginMainFragment. Both differ from the base values -1 and -2.
     */
    private int open_ResetPassFragment = 1;
    private int open_LoginMainFragment = 2;

    private TextView tv_kefuqq;

    @Override
    public void initView(View self) {


        //设置多个监听器
        self.findViewById(ResUtils.getInstance().getIdResByName("rl_title_back_jy")).setOnClickListener(this);
        self.findViewById(ResUtils.getInstance().getIdResByName("tv_next_step")).setOnClickListener(this);
        //标题
        TextView jy_title_name = (TextView) self.findViewById(ResUtils.getInstance().getIdResByName("jy_title_name"));
        jy_title_name.setText("忘记密码");
        //倒计时
        btn_time_down = (CountDownTimerButton)self.findViewById(ResUtils.getInstance().getIdResByName("btn_time_down"));
        btn_time_down.setOnClickListener(this);
        //下一步
        tv_next_step = (TextView) self.findViewById(ResUtils.getInstance().getIdResByName("tv_next_step"));
        tv_next_step.setOnClickListener(this);
        //验证码
        et_sms_verify = (EditText) self.findViewById(ResUtils.getInstance().getIdResByName("et_sms_verify"));
        //手机号
        et_phone_number = (EditText) self.findViewById(ResUtils.getInstance().getIdResByName("et_phone_number"));
        //qq联系方式文字展示
        tv_kefuqq = (TextView)self.findViewById(ResUtils.getInstance().getIdResByName("tv_find_tips"));
        // The server-provided tip wins over the QQ line; if both are empty, the layout's own text
        // stays.
        if (!TextUtils.isEmpty(GameService.initInfo.findPassTip)){
            //显示服务器配置的提示语
            tv_kefuqq.setText(GameService.initInfo.findPassTip);
        }else if ( !TextUtils.isEmpty(GameService.initInfo.kefuQQ)){
            //显示qq配置
            tv_kefuqq.setText("点击联系客服QQ:"+GameService.initInfo.kefuQQ);//默认QQ开头
        }
        tv_kefuqq.setOnClickListener(this);//对qq使用事件
        setFragmentDismissListener(new OnFragmentDismissListener() {
            @Override
            public void onFragmentDismiss(int type) {
                //未转到重置密码页面时返回登录主页面
                if (type !=open_ResetPassFragment){
                    ((LoginActivity)mActivity).showLoginMainFragment(open_LoginMainFragment);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId ==  ResUtils.getInstance().getIdResByName("rl_title_back_jy")) {
            dismiss(open_LoginMainFragment);
        }else if (viewId == ResUtils.getInstance().getIdResByName("btn_time_down")) {
            //校验手机号后获取短信验证码
            final String phone = et_phone_number.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                UIUtil.toastShortOnMain(mActivity, "手机号不能为空!");
                return;
            }
            if (!RegMsgUtil.checkPhone(phone)) {
                UIUtil.toastShortOnMain(mActivity, "手机号格式错误!");
                return;
            }
            //启动计时
            btn_time_down.startTimeDown();

            ApiClient.getInstance().sdkGetVerify(mActivity, ApiClient.Vtype.RESET_PASS, new IApiCallBack() {
                @Override
                public void onFinish(JSONObject result) {
                    String status = result.optString("status");
                    // Only "YHZHMM_005" counts as sent; any other status shows the server's
                    // message.
                    if (!TextUtils.equals("YHZHMM_005", status)) {
                        FLogger.e("jy_sdk", "验证码获取失败!" + result.optString("msg"));
                        UIUtil.toastShortOnMain(mActivity, result.optString("msg"));
                        return;
                    } else {
                        UIUtil.toastShortOnMain(mActivity, "请留意验证码~");
                    }
                }
            }, phone);


        } else if (viewId == ResUtils.getInstance().getIdResByName("tv_next_step")) {

            final String phone = et_phone_number.getText().toString().trim();
            final String verify = et_sms_verify.getText().toString().trim();
            // A non-empty return is the error text to show; an empty one means both phone and code
            // passed the format check.
            String msg = RegMsgUtil.checkPhoneVcode(phone, verify);
            if (!TextUtils.isEmpty(msg)) {
                UIUtil.toastShortOnMain(mActivity, msg);
            } else {
                //二次校验
                startCheck(phone, verify);
            }
        } else if (viewId == ResUtils.getInstance().getIdResByName("tv_find_tips")) {
            //判断qq是否配置
            if (TextUtils.isEmpty(GameService.initInfo.kefuQQ)) {
                UIUtil.toastShortOnMain(mActivity, "客服QQ配置为空, 无法跳转");
                return;
            }
            try {
                // The QQ number is placed into a QQ chat URI. If no app handles it, startActivity
                // throws, and the catch below shows an error toast.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + GameService.initInfo.kefuQQ + "&version=1";
                Uri mUri = Uri.parse(url);
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                mActivity.startActivity(mIntent);
                UIUtil.toastShortOnMain(mActivity, "正在跳转至客服QQ");
            } catch (Exception e) {
                e.printStackTrace();
                UIUtil.toastShortOnMain(mActivity, "程序异常，或者安装的QQ版本不支持");
            }
        }

    }

    /**
     * 启动对验证码的二次校验
     * @param phone
     * @param verify
     */
    @SuppressLint("NewApi")
    private void startCheck(final String phone, final String verify) {
        ApiClient.getInstance().sdkFindPassCheckVerify(mActivity, phone, verify, new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                String status = result.optString("status");
                // Only "YHYZXX_017" counts as a verified code; anything else shows the server
                // message and stays on this page.
                if (!TextUtils.equals("YHYZXX_017", status)) {
                    UIUtil.toastShortOnMain(mActivity, "error:" + result.optString("msg"));
                    return;
                } else {
                    //校验成功
                    UIUtil.runUI(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            nextStep(phone,verify);
                        }
                    });
                }
            }
        });
    }

    /**
     * 下一步转到输入密码页面
     * @param phone
     * @param verify
     */
    protected void nextStep(String phone, String verify) {
        //准备显示重置密码的Fragment
        ResetPassFragment resetPassFragment = new ResetPassFragment();
        //设置参数
        Bundle bundle=new Bundle();
        bundle.putString("phone",phone);
        bundle.putString("vcode",verify);
        resetPassFragment.setArguments(bundle);
        // Through the base override this only stores the flag, so ResetPassFragment applies it
        // when its own view is built.
        resetPassFragment.setCancelable(false);
        // The reset page is shown before this dialog closes, and the close type 1 keeps the
        // listener from also reopening the login main page.
        resetPassFragment.show(getFragmentManager(),"ForgetPasswordFragment");
        dismiss(open_ResetPassFragment);
    }

    @Override
    public String getLayoutName() {
        return "jy_forget_password";
    }
}
