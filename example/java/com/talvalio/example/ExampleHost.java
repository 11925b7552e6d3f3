/*
 * Drives the example host end to end under Robolectric. It builds and sets up GameActivity, then
 * waits for the plug-in to log its init result, and stops there unless that line reports success.
 * On success it calls login and pumps the main looper until the activity starts another activity.
 * It then builds that activity from the started intent's class name and prints each fragment it
 * shows. Output goes to standard out, and the test asserts nothing.
 */
package com.talvalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Runs the example host under Robolectric (the Android host) against the server the manifest's
 * jy_server_url names, and prints what the host receives: the init result and the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        // The player grants the phone-state prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Blocks until the plug-in logs its init result. On timeout it gets a fallback text that
        // lacks the success marker, so the check below ends the run.
        String init = waitForPluginLog("初始化");
        System.out.println("host: init result: " + init);
        if (!init.contains("成功")) {
            return;
        }
        game.login();
        Intent intent = null;
        // Up to 50 rounds, each idling the main looper for 100 ms of simulated time, so login has
        // about 5 s to start a screen.
        for (int i = 0; i < 50 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            intent = shadowOf(game).getNextStartedActivity();
        }
        if (intent == null) {
            System.out.println("host: no login screen opened");
            return;
        }
        // The started class is loaded by name, so whichever activity the plug-in chose is built
        // with its own intent. The idle that follows lets its fragments attach before they are
        // listed.
        Activity login = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : login.getFragmentManager().getFragments()) {
            System.out.println("host: login screen opened: " + login.getClass().getSimpleName()
                    + " showing " + f.getClass().getSimpleName());
        }
    }

    /** The plug-in's callback log line containing the text, waited for up to 20 s. */
    private static String waitForPluginLog(String text) throws InterruptedException {
        // Each of the 200 rounds scans every item under the plug-in's log tag. It then advances
        // the looper 100 ms and sleeps 100 ms of real time, so both main-thread and worker-thread
        // callbacks can run. 200 rounds of 100 ms give the 20 s limit.
        for (int i = 0; i < 200; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OppoSdkEnginePlugin")) {
                if (item.msg.contains(text)) {
                    return item.msg;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return "none within 20 s";
    }
}
