/*
 * Drives MainActivity on a shadow CameraManager with one camera, "0". It covers the torch switch,
 * the camera-permission path when no flash unit is found, the five blink-mode labels and the
 * draggable knob that selects them, the exit, update and rating dialogs, and what pausing and
 * destroying do to the torch. The torch state is always read from the shadow's torch mode of
 * camera "0", so every test calls addCamera before start. Every helper that acts on the screen
 * ends with idle(0), so posted work runs before anything is asserted.
 */
package com.pt.flashlight.myactivity;

import static com.pt.flashlight.myactivity.AppStartTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.phonetools.brightest.flashlight.free.R;
import com.pt.flashlight.view.SosView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The index in this array is the knob's row, 0 at the top to 4 at the bottom;
     * assertHighlighted and rowTop both rely on this order. The drag test shows row 4 is sosView3,
     * which blinks every 300 ms, and row 2 is sosView1, which blinks every 1000 ms.
     */
    private static final int[] LABELS = {R.id.sosView, R.id.sosView0, R.id.sosView1, R.id.sosView2, R.id.sosView3};

    private CameraManager cameras;
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        cameras = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // The same file AppStartTest uses. It holds the "isComment" launch count, "isHasComment"
        // and the update flag.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("call_sos_setting", 0);
    }

    @After
    public void clearSettings() {
        System.clearProperty("client.update");
        // com.android.client.b reads the key "home_lighton" from this property and returns false
        // when it is unset.
        System.clearProperty("client.home_lighton");
    }

    private void addCamera(boolean flash) throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // With false here, com.ivy.flashlight.c.d() finds no flash camera and returns false.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras).addCamera("0", characteristics);
        // Gives the shadow a recorded torch state from the start, so torch() reads false before
        // the app does anything.
        cameras.setTorchMode("0", false);
    }

    private MainActivity start() {
        // The controller is kept so tests can pause, stop or destroy this activity later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(0);
        return activity;
    }

    private boolean torch() {
        return shadowOf(cameras).getTorchMode("0");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private void assertSwitchShows(int mipmap) {
        ImageView image = activity.findViewById(R.id.flashlight_switch);
        // Drawables loaded from the same resource share one ConstantState, so this checks which
        // mipmap is shown without comparing pixels.
        assertSame(activity.getDrawable(mipmap).getConstantState(), image.getDrawable().getConstantState());
    }

    /** The label at index chosen of LABELS is A2, the others A1. */
    private void assertHighlighted(int chosen) throws Exception {
        // Reads SosView's private field "paint" by reflection. Renaming that field, or changing
        // its type from Paint, breaks every highlight check.
        Field paint = SosView.class.getDeclaredField("paint");
        paint.setAccessible(true);
        for (int i = 0; i < LABELS.length; i++) {
            int colour = ((Paint) paint.get(activity.findViewById(LABELS[i]))).getColor();
            // Exactly one label must use colour A2 and the other four A1.
            assertEquals(activity.getColor(i == chosen ? R.color.A2 : R.color.A1), colour);
        }
    }

    private int knobTop() {
        // The knob's position is read from its top margin, not from getTop().
        return ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.main_switch2).getLayoutParams()).topMargin;
    }

    private int rowTop(int row) {
        // The container's height is split into five rows. For example, with height 500, row 2
        // starts at 500 * 2 / 5 = 200. The multiplication comes before the division so the integer
        // result is rounded down only once.
        return activity.findViewById(R.id.main_sos_lin2).getHeight() * row / 5;
    }

    /** Blinking starts with off; then the torch toggles after each delay in turn, and not before. */
    private void assertBlinks(int... delays) {
        // For delays 300, 300: the torch is off at 299 ms, on at 300, still on at 599 and off at
        // 600. Any early or extra toggle, for example from a second timer running alongside, fails
        // one of the two equality checks.
        boolean on = false;
        assertFalse(torch());
        for (int delay : delays) {
            idle(delay - 1);
            assertEquals(on, torch());
            idle(1);
            on = !on;
            assertEquals(on, torch());
        }
    }

    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void switchTurnsTheTorchOnAndOffThroughTheHelper() throws Exception {
        addCamera(true);
        start();
        // With a flash camera present, starting the screen turns the torch on by itself.
        assertTrue(torch());
        assertSwitchShows(R.mipmap.flashlight_switch_on);
        click(R.id.flashlight_switch);
        assertFalse(torch());
        assertSwitchShows(R.mipmap.flashlight_switch_off);
        click(R.id.flashlight_switch);
        assertTrue(torch());
        assertSwitchShows(R.mipmap.flashlight_switch_on);
    }

    @Test
    public void withoutAFlashUnitTheControllerAsksForCameraAndAGrantLetsTheSwitchWork() throws Exception {
        addCamera(false);
        start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the code passed back to onRequestPermissionsResult below.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertFalse(torch());
        assertSwitchShows(R.mipmap.flashlight_switch_off);

        // The grant is recorded before the callback is called, so any permission check made after
        // the callback sees CAMERA granted. Calling the callback directly plays the user's answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        click(R.id.flashlight_switch);
        assertTrue(torch());
        assertSwitchShows(R.mipmap.flashlight_switch_on);
        click(R.id.flashlight_switch);
        assertFalse(torch());
    }

    @Test
    public void tappingOffStopsBlinkingAndRestoresTheSteadyLight() throws Exception {
        addCamera(true);
        start();
        // Choosing the slow mode and then sosView0 should end blinking. The label at index 1 is
        // highlighted, the knob sits in row 1, and 5000 ms later the torch is still steadily on.
        click(R.id.sosView1);
        click(R.id.sosView0);
        assertHighlighted(1);
        assertEquals(rowTop(1), knobTop());
        idle(5000);
        assertTrue(torch());
    }

    @Test
    public void eachModeHighlightsItsLabelAndBlinksItsOwnPatternInASingleChain() throws Exception {
        addCamera(true);
        start();
        // Each row holds a label id followed by the delays between successive toggles. The last
        // row returns to sosView3 to show that the pattern restarts from off.
        int[][] modes = {
                {R.id.sosView3, 300, 300, 300, 300},
                {R.id.sosView2, 600, 600, 600, 600},
                {R.id.sosView1, 1000, 1000, 1000, 1000},
                {R.id.sosView, 300, 300, 300, 300, 900, 900, 300, 900, 300, 900, 900, 300,
                        300, 300, 300, 300, 2100, 300, 300},
                {R.id.sosView3, 300, 300, 300, 300}};
        for (int[] mode : modes) {
            // Clicking 150 ms into an interval means a timer left over from the previous mode
            // would toggle at the wrong moment and fail assertBlinks.
            idle(150);
            click(mode[0]);
            int label = 0;
            while (LABELS[label] != mode[0]) {
                label++;
            }
            assertHighlighted(label);
            assertEquals(rowTop(label), knobTop());
            assertBlinks(Arrays.copyOfRange(mode, 1, mode.length));
        }
        // Switching off ends blinking: nothing toggles for 5000 ms, and the switch shows the off
        // image.
        click(R.id.flashlight_switch);
        idle(5000);
        assertFalse(torch());
        assertSwitchShows(R.mipmap.flashlight_switch_off);
    }

    private void touch(View knob, int action, float y) {
        // The event uses down time 0, the current uptime, and x 10. The y values are in the knob's
        // own coordinates, so a move is measured from the down at y 10.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
        idle(0);
    }

    @Test
    public void draggingTheKnobStaysInTheContainerAndSnapsToTheNearestRow() throws Exception {
        addCamera(true);
        start();
        View knob = activity.findViewById(R.id.main_switch2);
        int row = knob.getHeight();
        assertTrue(row > 0);
        // The knob is exactly one row tall and the container exactly five rows, which is what
        // rowTop assumes.
        assertEquals(5 * row, activity.findViewById(R.id.main_sos_lin2).getHeight());

        touch(knob, MotionEvent.ACTION_DOWN, 10);
        // A 1000 px move upwards is clamped to top margin 0, and a 1000 px move downwards to 4 *
        // row, the container height minus the knob height.
        touch(knob, MotionEvent.ACTION_MOVE, 10 - 1000);
        assertEquals(0, knobTop());
        touch(knob, MotionEvent.ACTION_MOVE, 10 + 1000);
        assertEquals(4 * row, knobTop());
        touch(knob, MotionEvent.ACTION_UP, 10);
        assertHighlighted(4);
        assertEquals(rowTop(4), knobTop());
        assertBlinks(300, 300);

        touch(knob, MotionEvent.ACTION_DOWN, 10);
        // Starting from row 4, moving up 2.4 rows leaves the knob at 1.6 rows, and releasing it
        // snaps to the nearest row, 2.
        touch(knob, MotionEvent.ACTION_MOVE, 10 - 2.4f * row);
        touch(knob, MotionEvent.ACTION_UP, 10);
        assertHighlighted(2);
        assertEquals(rowTop(2), knobTop());
        assertBlinks(1000, 1000);

        // After a label tap, a tap on the knob without moving keeps that label's row.
        click(R.id.sosView3);
        touch(knob, MotionEvent.ACTION_DOWN, 10);
        touch(knob, MotionEvent.ACTION_UP, 10);
        assertHighlighted(4);
        assertEquals(rowTop(4), knobTop());
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        addCamera(true);
        start();
        activity.onBackPressed();
        Dialog dialog = shownDialog();
        // Clicking exit_quxiao closes the dialog and keeps the activity running. Clicking
        // exit_queren, below, finishes it.
        dialog.findViewById(R.id.exit_quxiao).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        shownDialog().findViewById(R.id.exit_queren).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewerVersionOffersTheStorePage() throws Exception {
        addCamera(true);
        System.setProperty("client.update", "{\"version\":4}");
        // Running onCreate again with version 4 stores the update flag before MainActivity starts,
        // so the dialog appears at start.
        RuntimeEnvironment.getApplication().onCreate();
        start();
        Dialog dialog = shownDialog();
        dialog.findViewById(R.id.btn_update_yes).performClick();
        assertFalse(dialog.isShowing());
        // No store app is installed here, so the store page opens as a web intent.
        // StoreLauncherTest covers the other case.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.phonetools.brightest.flashlight.free",
                store.getDataString());

        // The update flag is still stored, so a second start shows the dialog again. tv_update_no
        // closes it and starts nothing.
        start();
        shownDialog().findViewById(R.id.tv_update_no).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSecondLaunchAsksForARatingAfterNineSeconds() throws Exception {
        addCamera(true);
        // A stored count of 1 makes this the second launch, because start raises the count to 2.
        prefs.edit().putInt("isComment", 1).commit();
        start();
        idle(8000);
        assertNull(ShadowDialog.getLatestDialog());
        // 8000 ms and then another 1000 ms pins the rating request to exactly 9 s after start.
        idle(1000);
        // Clicking security_good_tit stores "isHasComment" and logs "rate" through
        // com.android.client.b.e().
        shownDialog().findViewById(R.id.security_good_tit).performClick();
        assertTrue(prefs.getBoolean("isHasComment", false));
        assertTrue(AppStartTest.clientLog().contains("rate"));
    }

    /**
     * Starts the screen with the given stored launch count and, if asked, pauses it before the 9 s
     * point. It then waits 10 s and reports whether any dialog appeared. Each start must raise the
     * stored count by exactly one.
     */
    private boolean ratingAskedWithStoredCount(int count, boolean pause) {
        ShadowDialog.reset();
        prefs.edit().putInt("isComment", count).commit();
        start();
        if (pause) {
            controller.pause();
        }
        idle(10000);
        assertEquals(count + 1, prefs.getInt("isComment", 0));
        return ShadowDialog.getLatestDialog() != null;
    }

    /** Launches 2 to 4 only (stored count 1 to 3); not while paused; never after an answer. */
    @Test
    public void ratingIsAskedOnlyWithinTheLaunchWindow() throws Exception {
        addCamera(true);
        // Trace: stored 0, which becomes 1, does not ask; stored 4, which becomes 5, does not ask;
        // stored 1 while paused does not ask; stored 3, which becomes 4, asks. After
        // security_bad_tit, "isHasComment" is true without a "rate" log line, and even stored 1 no
        // longer asks.
        assertFalse(ratingAskedWithStoredCount(0, false));
        assertFalse(ratingAskedWithStoredCount(4, false));
        assertFalse(ratingAskedWithStoredCount(1, true));
        assertTrue(ratingAskedWithStoredCount(3, false));
        shownDialog().findViewById(R.id.security_bad_tit).performClick();
        assertTrue(prefs.getBoolean("isHasComment", false));
        assertFalse(AppStartTest.clientLog().contains("rate"));
        assertFalse(ratingAskedWithStoredCount(1, false));
    }

    @Test
    public void leavingTheScreenSwitchesOffAndStopsBlinkingUnlessHomeLightOnIsSet() throws Exception {
        addCamera(true);
        start();
        click(R.id.sosView3);
        idle(1500);
        controller.pause();
        idle(3000);
        // Three seconds after the pause, the torch is off and no blink has turned it back on.
        assertFalse(torch());
        controller.stop().destroy();

        // With home_lighton true and no mode chosen, the steady light stays on through the pause.
        System.setProperty("client.home_lighton", "true");
        start();
        idle(1500);
        controller.pause();
        idle(3000);
        assertTrue(torch());
    }

    @Test
    public void destroyTurnsTheTorchOffAndClearsPendingWork() throws Exception {
        addCamera(true);
        prefs.edit().putInt("isComment", 1).commit();
        start();
        click(R.id.sosView3);
        controller.pause().stop().destroy();
        assertFalse(torch());

        // This second round reports no flash unit but has CAMERA granted, and starting still turns
        // the torch on. It covers the path used when the helper finds no flash camera.
        shadowOf(cameras).removeCamera("0");
        addCamera(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        start();
        assertTrue(torch());
        click(R.id.sosView3);
        controller.pause().stop().destroy();
        assertFalse(torch());
        // Waiting 10 s after destroy shows that no blink toggles and no rating dialog appear, even
        // though the stored count of 1 would otherwise have asked at 9 s.
        idle(10000);
        assertFalse(torch());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
