package jy.sdk.gamesdk.api;

import org.json.JSONObject;

/**
 * Result of an ApiClient request, delivered on the worker thread that ran it.
 */
public interface IApiCallBack {
    void onFinish(JSONObject response);
}
