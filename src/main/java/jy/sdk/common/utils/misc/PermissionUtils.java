/*
 * Asks for runtime permissions from an activity or a fragment, requesting only those not yet
 * granted so the system prompt lists just the missing ones. Both overloads share notGranted and
 * skip the request below API 23.
 */
package jy.sdk.common.utils.misc;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests. true = a request was started and its result comes to
 * onRequestPermissionsResult; false = nothing to ask (all granted, or below API 23).
 */
public class PermissionUtils {

    public static boolean requestPermissions(Activity activity, String[] perms, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        String[] need = notGranted(activity, perms);
        if (need.length == 0) {
            return false;
        }
        activity.requestPermissions(need, requestCode);
        return true;
    }

    public static boolean requestPermissions(Fragment fragment, String[] perms, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // The grant check goes through the fragment's host activity, so the fragment must be
        // attached. The request is made on the fragment, so the fragment's own
        // onRequestPermissionsResult receives the answer.
        String[] need = notGranted(fragment.getActivity(), perms);
        if (need.length == 0) {
            return false;
        }
        fragment.requestPermissions(need, requestCode);
        return true;
    }

    private static String[] notGranted(Context context, String[] perms) {
        List<String> need = new ArrayList<String>();
        // Duplicates in perms are kept, and an empty array leaves nothing to ask.
        for (String p : perms) {
            if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                need.add(p);
            }
        }
        return need.toArray(new String[0]);
    }
}
