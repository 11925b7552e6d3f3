// Stand-in for the MSA OAID SDK (com.bun.miitmdid): reports ids derived from ANDROID_ID (and the
// package name) on a worker thread and returns 1008614 (result comes asynchronously). A device
// without ANDROID_ID is reported as not supported, with empty ids.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    public static final int INIT_INFO_RESULT_DELAY = 1008614;

    private static String hash(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes()).toString();
    }

    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        final String pkg = context.getPackageName();
        final boolean support = !TextUtils.isEmpty(androidId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(support, new IdSupplier() {
                    @Override
                    public String getOAID() {
                        return support ? hash(androidId) : "";
                    }

                    @Override
                    public String getVAID() {
                        return support ? hash(pkg + androidId) : "";
                    }

                    @Override
                    public String getAAID() {
                        return support ? hash(androidId + pkg) : "";
                    }
                });
            }
        }).start();
        return INIT_INFO_RESULT_DELAY;
    }
}
