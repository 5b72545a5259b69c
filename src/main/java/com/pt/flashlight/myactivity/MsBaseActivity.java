/*
 * Base activity that draws content under a translucent status bar and hides the soft navigation
 * bar in immersive mode. onCreate sets the window flags and, when hasNavigationBar reports a soft
 * navigation bar, applies setImmersiveUi; onResume installs a listener that reapplies those flags
 * after every system UI visibility change. setContentView expects each layout to contain
 * view_title_bar, which it sizes to the status bar height so the views below it clear the
 * translucent bar. Each lifecycle callback also calls a static method on b after the superclass
 * call.
 */
package com.pt.flashlight.myactivity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.client.b;
import com.phonetools.brightest.flashlight.free.R;

import java.lang.reflect.Method;

public class MsBaseActivity extends FragmentActivity {

    View titleBarView;

    /**
     * Edits the window's layout params and writes them back; the change only takes effect once
     * setAttributes is called.
     */
    private void setTranslucentStatusFlag(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b.a(this);

        // Translucent status is only available from KitKat on, so older versions let the window
        // extend past the screen limits instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusFlag(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        if (hasNavigationBar(this)) {
            setImmersiveUi(getWindow());
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The layout must contain view_title_bar, or findViewById returns null and the next line
        // throws.
        titleBarView = findViewById(R.id.view_title_bar);
        ViewGroup.LayoutParams lp = titleBarView.getLayoutParams();
        lp.height = getStatusBarHeight(this);
        titleBarView.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b.b(this);
        // Set on each resume, replacing any earlier listener; when the user swipes the bars back
        // in, the flags are applied again. This runs even when no navigation bar was detected.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setImmersiveUi(getWindow());
            }
        });
    }

    //获取状态栏高度
    public int getStatusBarHeight(Activity activity) {
        // The activity argument is unused; the framework dimen is looked up on this activity's
        // resources, and 0 is returned when it cannot be found.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 隐藏底部虚拟导航栏
     */
    public void setImmersiveUi(Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Sticky immersive mode hides the bars again after a swipe reveals them; before KitKat
        // only dimming with low profile is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * 判断底部虚拟导航栏是否存在
     */
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Starts from the framework's config_showNavigationBar flag, which stays false when the
        // resource is absent.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The system property is read through reflection; "1" means hardware keys, so no soft
            // bar, "0" forces one, and any other value keeps the config result.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    @Override
    protected void onStart() {
        super.onStart();
        b.a();
    }

    @Override
    protected void onStop() {
        super.onStop();
        b.b();
    }

    @Override
    protected void onPause() {
        super.onPause();
        b.c();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        b.d();
    }

}
