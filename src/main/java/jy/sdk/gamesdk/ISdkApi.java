/*
 * Defines the entry points a game calls on the SDK: application setup, initialisation, login,
 * logout, role data submission, payment and exit. It also defines the callback interfaces through
 * which results come back. Each call takes the game's current Activity so the SDK can show its own
 * screens over it. Results arrive through the listener passed in rather than as return values.
 */
package jy.sdk.gamesdk;

import android.app.Activity;
import android.app.Application;

import java.util.Map;

import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

public interface ISdkApi {
    void initSdk(Activity context, IJyInitListener initListener);

    void logout(Activity context, boolean exit);

    void submitData(Activity context, JyUserExtraData extraData);

    void pay(Activity context, JyPayParams payParams, IJyPayListener payListener);

    void exit(Activity cp, IDialogListener exitCPListener);

    void initInApplication(Application application);

    void login(Activity activity,IJyLoginListener listener);

    interface IJyLoginListener {
        String TYPE_FAST_REG="fast";
        String TYPE_USERNAME_REG="account";
        String TYPE_PHONE_REG="phone";
        String TYPE_APP_TOKEN="游戏中心App";
        /**
         * 切换用户
         * @param isExitGame 是否退出游戏
         */
        void onLogout(boolean isExitGame);

        /**
         * 注册
         * @param account 账号
         * @param pwd 密码
         */
        void onReg(String account, String pwd);

        /**
         * 登录成功
         * @param account 账号
         * @param sid 会话id
         */
        void onLoginSuc(String account, String sid);

        /**
         * 登录失败
         * @param msg 错误信息
         */
        void onLoginFailed(String msg);
    }

    /**
     * initSuc hands back a string-keyed map of user data; initFailed carries a readable reason,
     * such as the manifest error text built during initialisation.
     */
    interface IJyInitListener {
        void initSuc(Map<String, String> userData);

        void initFailed(String msg);
    }

    interface IJyPayListener {
        void onPaySuc(String msg);

        void onPayQuery(String key, String value);

        void onPayFail(String errorMsg);
    }

}
