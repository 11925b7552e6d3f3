package jy.sdk.shell.callback;

/**
 * The game's listener for every SDK result (init, login, logout, pay, exit).
 */
public interface ISdkListener {

    void onResult(int code, String msg);

    void onPaySuc(String msg);

    void onPayFail(String msg);

    void onLogout(boolean logout);

    void onLoginSuc(String strLogin);

    void initSuc(String msg);

    void initFailed(String msg);

    void onExit();

    void onLoginFailed(String msg);
}
