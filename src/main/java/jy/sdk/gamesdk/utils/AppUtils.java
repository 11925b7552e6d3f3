package jy.sdk.gamesdk.utils;

import android.app.Activity;
import android.content.Intent;

public class AppUtils {

    /**
     * Starts the app's launcher activity.
     *
     * @throws IllegalStateException when the package has no launch intent (not installed)
     */
    public static void launchApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            throw new IllegalStateException("no launch intent for " + packageName);
        }
        activity.startActivity(intent);
    }
}
