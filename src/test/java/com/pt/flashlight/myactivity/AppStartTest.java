/*
 * Checks how the app starts. MsApp.onCreate writes an update flag into the "call_sos_setting"
 * preferences from the remote update JSON. The LoadingActivity splash opens MainActivity after
 * exactly 700 ms unless back is pressed, and it sets up its window and title bar. Remote settings
 * reach the app through the system properties read by com.android.client.b, and SDK calls are
 * observed through that class's "client" log lines, which clientLog collects in order.
 */
package com.pt.flashlight.myactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.phonetools.brightest.flashlight.free.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void clearSettings() {
        // System properties live for the whole JVM. Without clearing this one, a version set here
        // would reach later tests instead of the "{}" default.
        System.clearProperty("client.update");
    }

    /**
     * Advances the main looper clock by ms and runs every task due by then. idle(0) only runs
     * tasks already due. MainActivityTest shares this helper.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The installed versionCode is 3. */
    @Test
    public void startFlagsAnUpdateOnlyForANewerVersionAndKeepsTheFlagOnBadJson() {
        MsApp app = (MsApp) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("call_sos_setting", 0);
        String[] contents = {"{\"version\":4}", "{\"version\":3}", "{\"version\":4}", "not json", "{}"};
        // Trace against installed version 3: version 4 sets the flag; 3 clears it again; 4 sets
        // it; "not json" and "{}" leave the set flag untouched. Reading with the default !flags[i]
        // makes a missing key fail the check.
        boolean[] flags = {true, false, true, true, true};
        for (int i = 0; i < contents.length; i++) {
            System.setProperty("client.update", contents[i]);
            // Calling onCreate again on the same application keeps the same preferences file, so
            // each round starts from the flag left by the one before.
            app.onCreate();
            assertEquals(contents[i], flags[i], prefs.getBoolean("isAppUpdate", !flags[i]));
        }
    }

    @Test
    public void splashOpensTheTorchScreenAfter700msAndShowsTheStartAd() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).create().get();
        assertTrue(splash.findViewById(R.id.view_title_bar) != null);
        // Idling 699 ms and then 1 ms pins the start of MainActivity to exactly 700 ms.
        // peekNextStartedActivity leaves the intent in place, while getNextStartedActivity removes
        // it.
        idle(699);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(1);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(clientLog().contains("full-screen ad full_start"));
    }

    @Test
    public void backDuringTheSplashCancelsTheLaunch() {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        splash.onBackPressed();
        // 2000 ms is far past the 700 ms delay, so any launch still pending would have fired by
        // now.
        idle(2000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void frameIsTranslucentSizesTheTitleBarHidesNavigationAndForwardsTheLifecycle() {
        // Set before setup so the value is already in place while the activity configures its
        // window.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        ActivityController<LoadingActivity> controller =
                Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity splash = controller.get();
        assertTrue((splash.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        int statusBar = splash.getResources().getDimensionPixelSize(splash.getResources()
                .getIdentifier("status_bar_height", "dimen", "android"));
        // A non-zero status bar height keeps the next check from passing trivially as 0 == 0.
        assertNotEquals(0, statusBar);
        assertEquals(statusBar, splash.findViewById(R.id.view_title_bar).getLayoutParams().height);

        View decor = splash.getWindow().getDecorView();
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
        // Clearing the flags and dispatching the change shows that the activity puts both flags
        // back itself, not only once at start-up.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);

        controller.pause().stop().destroy();
        // The list must match exactly and in order, so no other client line, such as the start ad,
        // may be logged while the clock never moves. The activity's own init comes after MsApp's.
        assertEquals(Arrays.asList("init " + MsApp.class.getName(),
                "init " + LoadingActivity.class.getName(), "start",
                "resume " + LoadingActivity.class.getName(), "pause", "stop", "destroy"), clientLog());
    }

    static List<String> clientLog() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("client")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
