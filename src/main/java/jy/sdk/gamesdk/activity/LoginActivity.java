package jy.sdk.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.ISdkApi;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.ui.AutoLoginFragment;
import jy.sdk.gamesdk.ui.BaseDialogFragment;
import jy.sdk.gamesdk.ui.LoginMainFragment;
import jy.sdk.gamesdk.utils.SpUtil;

/**
 * Hosts the login dialogs. The statics carry the login result from the dialogs (often on worker
 * threads) to the game's listener; the after-login work runs on the game's activity.
 */
public class LoginActivity extends Activity {

    /** The game's activity that asked for the login. */
    public static Activity cpActivity;
    private static ISdkApi.IJyLoginListener loginListener;
    private static String sid;
    private static String userId;

    public static void showLoginView(Activity cp, ISdkApi.IJyLoginListener listener) {
        cpActivity = cp;
        loginListener = listener;
        cp.startActivity(new Intent(cp, LoginActivity.class));
    }

    public static void onReg(String type, String userId) {
        loginListener.onReg(type, userId);
    }

    public static void onLoginFailed(String msg) {
        loginListener.onLoginFailed(msg);
    }

    /**
     * Keeps the session and starts the real-name check; callBackLoginSuc reports it afterwards.
     */
    public static void onLoginSuc(String sid, String userId) {
        LoginActivity.sid = sid;
        LoginActivity.userId = userId;
        // The real-name page needs the session before the caller's syncUser has stored it.
        if (GameService.currentUser == null) {
            GameService.currentUser = new UserInfo();
        }
        GameService.currentUser.setSid(sid);
        GameService.dologinedTask(cpActivity, sid, false);
    }

    /**
     * Reports the kept session to the game, then shows the notice and float ball and starts the
     * heartbeat.
     */
    public static void callBackLoginSuc() {
        loginListener.onLoginSuc(sid, userId);
        GameService.dologinedTask(cpActivity, sid, true);
    }

    public static void onLogout(boolean isExitGame) {
        GameService.onCpLogout(cpActivity);
        sid = null;
        userId = null;
        loginListener.onLogout(isExitGame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The game-centre token is used once: AutoLoginFragment clears use_app_token after trying it.
        if (!TextUtils.isEmpty(GameService.initInfo.app_token_account) && SpUtil.getBoolean(this, "use_app_token", true)) {
            showAutoLoginFragment(AutoLoginFragment.TYPE_APP_TOKEN, null, false);
        } else if (GameService.currentUser != null && !TextUtils.isEmpty(GameService.currentUser.getSid())
                && SpUtil.getBoolean(this, "auto_login_check")) {
            showAutoLoginFragment(AutoLoginFragment.TYPE_SID, null, true);
        } else {
            showLoginMainFragment(LoginMainFragment.CHECK_PHONE);
        }
    }

    /**
     * @param checkType 1 phone tab, 2 account tab
     */
    public void showLoginMainFragment(int checkType) {
        showLoginMainFragment(checkType, null);
    }

    public void showLoginMainFragment(int checkType, String phone) {
        Bundle args = new Bundle();
        args.putInt("checkType", checkType);
        if (phone != null) {
            args.putStringArray("accountParam", new String[]{phone});
        }
        show(new LoginMainFragment(), args);
    }

    /**
     * @param type  AutoLoginFragment.TYPE_*
     * @param param "phone&code" or "account&password" for types 3 and 4
     */
    public void showAutoLoginFragment(int type, String param, boolean nextAuto) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("param", param);
        args.putBoolean("nextAuto", nextAuto);
        show(new AutoLoginFragment(), args);
    }

    private void show(BaseDialogFragment fragment, Bundle args) {
        fragment.setArguments(args);
        fragment.show(getFragmentManager(), "LoginActivity");
    }
}
