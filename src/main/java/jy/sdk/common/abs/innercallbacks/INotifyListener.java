package jy.sdk.common.abs.innercallbacks;

import org.json.JSONObject;

/**
 * Gets the login result before the CP does.
 */
public interface INotifyListener {

    void onNotifySuccess(JSONObject result);
}
