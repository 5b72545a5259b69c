/*
 * Checks StoreLauncher.openStorePage. For a bare package id, it opens a market details URI aimed
 * at the Play Store package, with NEW_TASK, when that app is installed and enabled, and the web
 * details page otherwise. Full URLs open unchanged, and a launch that fails shows a toast. Started
 * intents are read from the shadow application, which records activity starts made from any
 * context.
 */
package com.pt.flashlight.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLauncherTest {

    private static final String PLAY = "https://play.google.com/store/apps/details?id=";

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent open(Context context, String identifier) {
        StoreLauncher.openStorePage(context, identifier);
        // Removes the recorded intent and returns it, or null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        // Registers the store package with the shadow package manager, which treats it as enabled
        // until told otherwise.
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    @Test
    public void packageIdOpensThePlayStoreAppWhenItIsInstalledAndEnabled() {
        installPlayStore();
        Intent intent = open(app, "com.example.app");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.app", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
        // The exact equality means NEW_TASK is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void otherwiseTheWebPageOpensAndOtherUrlsOpenAsTheyAre() {
        // An Activity context is used here, and the web intent started from it carries no flags at
        // all.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = open(activity, PLAY + "com.example.app");
        assertEquals(PLAY + "com.example.app", intent.getDataString());
        assertNull(intent.getPackage());
        assertEquals(0, intent.getFlags());

        installPlayStore();
        // With the store app installed but disabled, a bare id still falls back to the web page.
        app.getPackageManager().setApplicationEnabledSetting("com.android.vending",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        assertEquals(PLAY + "com.example.app", open(activity, "com.example.app").getDataString());

        intent = open(activity, "http://example.com/app?id=1");
        assertEquals("http://example.com/app?id=1", intent.getDataString());
        assertNull(intent.getPackage());
    }

    @Test
    public void aLaunchFailureShowsAToast() {
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves. So the start fails, nothing is recorded, and the launcher
        // must show a toast instead.
        shadowOf(app).checkActivities(true);
        StoreLauncher.openStorePage(app, "com.example.app");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
    }
}
