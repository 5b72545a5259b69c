/*
 * Replacement for the outside SDK's torch helper (com.ivy.flashlight.c), which no registry serves.
 * It switches the torch of the first camera with a flash unit through the system's CameraManager.
 */
package com.ivy.flashlight;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class c {
    private static c instance;

    private final CameraManager cameraManager;
    private String cameraId;
    private boolean torchOn;

    private c(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /** The one process-wide helper. */
    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c(context.getApplicationContext());
        }
        return instance;
    }

    /** Prepares the helper: finds the flash camera. */
    public void a() {
        d();
    }

    /** Whether the phone has a camera with a flash unit; looks at the cameras on every call. */
    public boolean d() {
        cameraId = null;
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameraId = id;
                    return true;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Torch on. */
    public void b() {
        setTorch(true);
    }

    /** Torch off. */
    public void c() {
        setTorch(false);
    }

    /** Whether the torch is on. */
    public boolean e() {
        return torchOn;
    }

    /** Releases the helper. */
    public void f() {
        cameraId = null;
        torchOn = false;
    }

    private void setTorch(boolean on) {
        if (cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
            torchOn = on;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
