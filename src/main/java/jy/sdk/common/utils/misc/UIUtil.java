/*
 * Small static helpers for the UI thread, toasts, dp/sp-to-pixel conversion and screen size and
 * orientation. Each reads the given context's resources at call time.
 */
package jy.sdk.common.utils.misc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * UI-thread and screen helpers.
 */
public class UIUtil {

    /**
     * Runs r on the activity's UI thread (a null activity throws to the caller).
     */
    public static void runUI(Activity activity, Runnable r) {
        activity.runOnUiThread(r);
    }

    public static void toastShortOnMain(Activity activity, String msg) {
        toast(activity, msg, Toast.LENGTH_SHORT);
    }

    public static void toastOnMain(Activity activity, String msg) {
        toast(activity, msg, Toast.LENGTH_LONG);
    }

    /**
     * Both toast methods end here. A null activity shows nothing. The toast is built inside a post
     * to the main looper, so callers on worker threads can use it too.
     */
    private static void toast(final Activity activity, final String msg, final int duration) {
        if (activity == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(activity, msg, duration).show());
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also carries the user's font-size setting, so the same number in sp can
        // give more pixels than dip2px would.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isOritationVertical(Context context) {
        // Landscape and an undefined orientation both give false.
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
}
