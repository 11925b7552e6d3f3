/*
 * Reports login success with info and a notifier, login failure, or the logout outcome.
 */
package jy.sdk.common.abs.innercallbacks;

import java.util.Map;

/**
 * Channel login state.
 */
public interface IloginStateListener {

    void onLoginSuc(Map<String, String> loginInfo, INotifyListener notifer);

    void onLoginFailed(String reason);

    void onLogout(boolean success);
}
