/*
 * Starts the app the way the phone's launcher does and reports what ends up on screen. It builds a
 * simulated phone with one back camera, id "0", that has a flash unit. It launches the package's
 * launch intent and advances the main looper past the splash's 700 ms delay, then builds whichever
 * activity the splash asked to start. Finally it prints the visible activity, whether the splash
 * is finishing, the torch mode of camera "0" and whether any dialog appeared, and saves the screen
 * as a PNG. The camera is registered before any activity is built, so it already exists when they
 * start.
 */
package com.pt.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the phone's launcher does, under Robolectric (not part of the test suite:
 * mvn -B -q test -Dtest=StartApp). The phone is a back camera with a flash unit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // The torch helper com.ivy.flashlight.c picks the first camera whose FLASH_INFO_AVAILABLE
        // is TRUE and never reads LENS_FACING. Without this line, camera "0" would not count as a
        // flash camera.
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", back);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(intent);
        System.out.println("Started " + splash.getClass().getName());
        // Robolectric records started activities but never runs them. So after the clock reaches
        // 700 ms, the splash's intent is fetched and built by hand on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Activity screen = launch(shadowOf(splash).getNextStartedActivity());
        // Runs tasks that are already due, such as work the screen posted during its set-up.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("On screen: " + screen.getClass().getName() + ", splash finished: "
                + splash.isFinishing() + ", torch on: " + shadowOf(cameras).getTorchMode("0")
                + ", dialog shown: " + (ShadowDialog.getLatestDialog() != null));
        View root = screen.getWindow().getDecorView();
        // The decor view already has its size here because setup() laid the window out. NATIVE
        // graphics mode makes draw() produce real pixels in the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. If the target folder is
        // missing, FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/torch-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/torch-screen.png");
    }

    /**
     * Turns an explicit intent into a fully set-up activity by creating, starting and resuming its
     * target class. An intent without a component fails on getComponent(), and a class that is not
     * an Activity fails in asSubclass with ClassCastException.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
