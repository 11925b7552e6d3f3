package jy.sdk.common.components;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

import jy.sdk.common.abs.ComConstants;
import jy.sdk.common.api.OrderSignReq;
import jy.sdk.common.utils.encode.UrlEncoder;
import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.shell.proxy.JyPayParams;

/**
 * The platform's own pay path: opens its cashier page in a browser.
 */
public class ChUtil {

    public interface OnErrorLisenter {
        void onError();
    }

    private OnErrorLisenter listener;

    public ChUtil(OnErrorLisenter listener) {
        this.listener = listener;
    }

    /**
     * Opens BASE_PAY + "/cashier?" + the signed order params. onError is called only when the page
     * cannot be opened (no BASE_PAY, no activity handles it, or starting it fails).
     */
    public void startCh(Activity activity, String appId, String appKey, JyPayParams params) {
        try {
            if (TextUtils.isEmpty(ComConstants.BASE_PAY)) {
                throw new IllegalStateException("BASE_PAY is empty");
            }
            Map<String, String> map = OrderSignReq.buildParam(activity, params, appId, appKey,
                    "", "");
            StringBuilder url = new StringBuilder(ComConstants.BASE_PAY).append("/cashier?");
            for (Map.Entry<String, String> e : map.entrySet()) {
                url.append(e.getKey()).append('=')
                        .append(UrlEncoder.getInstance().encode(e.getValue())).append('&');
            }
            url.setLength(url.length() - 1);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
                throw new IllegalStateException("no activity for " + url);
            }
            FLogger.i("jy_sdk", "open cashier " + url);
            activity.startActivity(intent);
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
            listener.onError();
        }
    }
}
