package jy.sdk.gamesdk.floatview;

import android.content.Context;

public class DeviceUtil {

    /** Screen width in px, for the current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
