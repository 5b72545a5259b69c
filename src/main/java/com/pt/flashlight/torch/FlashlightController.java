package com.pt.flashlight.torch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.Toast;

/**
 * Process-wide singleton. Above API 23 it switches the torch by camera id through CameraManager.
 * Otherwise it holds a legacy Camera open. torchOn records the last state that setTorchEnabled
 * switched to.
 */
public class FlashlightController {
    private boolean torchOn;

    private  static FlashlightController  instance ;

    private  static Context appContext;

    private  static Context callerContext;

    private CameraManager cameraManager;

    public static synchronized FlashlightController getInstance(Context context) {
        // appContext is replaced with the application context on every call, even when the
        // instance already exists. The caller is kept to ask for the camera permission.
        appContext = context.getApplicationContext();
        callerContext = context;
        if (instance == null) {
            instance = new FlashlightController();
        }
        return instance;
    }

    private FlashlightController() {
        super();
        // The camera is looked up or opened once, at construction. After that only an explicit
        // openCamera call does it again.
        initialize();
    }

    private TorchListener listener;

    private String cameraId;

    private Camera camera;

    private Camera.Parameters cameraParameters;

    public void initialize() {
        openCamera();
    }

   public void openCamera(){
       // Above API 23 only the first listed camera id is kept and nothing is held open. If the
       // lookup fails, cameraId stays null and setTorchEnabled returns false.
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
           cameraManager = (CameraManager) appContext.getSystemService(Context.CAMERA_SERVICE);
           try {
               String[] CameraIdList = cameraManager.getCameraIdList();
               cameraId = CameraIdList[0];
           } catch (CameraAccessException e) {
               Toast.makeText(appContext, "The flashlight is occupied", Toast.LENGTH_SHORT).show();
           }
       }else{
           try {
               // On older devices the camera stays open until releaseCamera. Any failure leaves
               // camera null, so setTorchEnabled returns false.
               camera = Camera.open();
               cameraParameters = camera.getParameters();
           } catch (Exception e) {
               Toast.makeText(appContext, "The flashlight is occupied", Toast.LENGTH_SHORT).show();
           }

       }
    }

    public void releaseCamera(){
        if (camera != null){
            // Pairs with the startPreview in setTorchEnabled. Nulling camera makes later
            // setTorchEnabled calls return false until openCamera runs again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns true only after switching on. It returns false after switching off, when no camera
     * is available or when setTorchMode threw on switching on; then the listener and torchOn are
     * left as they were.
     */
    public boolean setTorchEnabled(boolean on) {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            if (cameraId == null) return false;
        }else{
            if (camera == null) return false;
            if (cameraParameters == null){
                cameraParameters = camera.getParameters();
            }
        }

        if (on) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                try {
                    cameraManager.setTorchMode(cameraId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }else{
                Log.e("hhm","打开了...");
                camera.startPreview();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParameters);
            }

            if (listener != null) listener.onTorchChanged(true);
            torchOn = true;
            return true;
        } else {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                try {
                    cameraManager.setTorchMode(cameraId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);

            }

            if (listener != null) listener.onTorchChanged(false);
            torchOn = false;
            return false;
        }
    }

    public static interface TorchListener {
        public void onTorchChanged(boolean on);
    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it requests the permission from
     * the activity that last called getInstance with request code 1, which
     * MainActivity.onRequestPermissionsResult matches, and returns false. Both branches issue the
     * same request.
     */
    public boolean checkCameraPermission(){
        //检查当前应用是否允许指定权限界面
        int permission = PermissionChecker.checkSelfPermission(appContext, Manifest.permission.CAMERA);
        //判断是否有权限
        if (permission == PackageManager.PERMISSION_DENIED) {//权限不够
                //判断是否需要给用户以友好提示
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) callerContext, Manifest.permission.CAMERA) ) {
                ActivityCompat. requestPermissions((Activity) callerContext,new String[]{Manifest.permission.CAMERA},1);
            } else {
                    //第一次使用,向用户弹出权限申请对话框
                ActivityCompat. requestPermissions((Activity) callerContext, new String[]{Manifest.permission.CAMERA},1);
            }
            return false;
        }
        return true;
    }
}
