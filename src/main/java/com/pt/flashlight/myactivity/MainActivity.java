/*
 * Main flashlight screen: a button toggles the torch, and a draggable slider plus five SosView
 * targets choose steady light, three blink speeds or SOS. Every torch call goes through
 * flashHelper when flashHelper.d() returned true in onResume, otherwise through the
 * FlashlightController singleton, and updateSwitchState copies the result into flashOn, lightOn,
 * the button image and the slider. Blinking is one self-reposting blinkTask on the shared handler,
 * timed by the table that mode selects. A second runnable counts seconds to show a rating dialog
 * on the second to fourth launch, and an update dialog opens when MsApp has set "isAppUpdate".
 */
package com.pt.flashlight.myactivity;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.client.b;
import com.ivy.flashlight.c;
import com.phonetools.brightest.flashlight.free.R;
import com.pt.flashlight.torch.FlashlightController;
import com.pt.flashlight.torch.StoreLauncher;
import com.pt.flashlight.view.SosView;

public class MainActivity extends MsBaseActivity implements View.OnClickListener, View.OnTouchListener {

    private Handler handler = new Handler();
    private c flashHelper;
    /**
     * Recomputed on every onResume; before the first onResume it is false. It selects the torch
     * backend everywhere, including onPause and onDestroy.
     */
    private boolean ivySupported;

    /**
     * commentTicks counts one-second ticks of commentDialogTicker. mode: -1 steady (no blinking), 0
     * slow, 1 medium, 2 fast, 5 SOS.
     */
    private int commentTicks = 0;
    private int mode = -1;
    /**
     * Number of blinkTask runs since the last mode change: an even count switches the torch on and
     * an odd count switches it off, and the count modulo the table length picks the next delay.
     */
    private int tickCount;

    /**
     * Delays in ms before the next toggle; with four equal entries, each on and each off phase of
     * slow mode lasts 1000 ms.
     */
    private int[] slowPattern = new int[]{1000, 1000, 1000, 1000};
    private int[] mediumPattern = new int[]{600, 600, 600, 600};
    private int[] fastPattern = new int[]{300, 300, 300, 300};
    /**
     * Indexed by tickCount % 18, so even indices time on phases (300, 300, 300, 900, 900, 900,
     * 300, 300, 300) and odd indices time off phases, with index 17 giving a 2100 ms dark gap
     * before the cycle repeats.
     */
    private int[] sosPattern = new int[]{300, 300, 300, 300, 300, 900, 900, 300, 900, 300, 900, 900, 300, 300, 300, 300, 300, 2100};

    /**
     * dialog points at whichever dialog was created last; updateDialog keeps its own reference so
     * the update buttons still dismiss the right dialog after dialog has been reassigned, for
     * example by the rating dialog.
     */
    private AlertDialog dialog, updateDialog;
    private ImageView mainSwitch;
    private FrameLayout sosContainer;
    private SosView sosViewSos;
    private ImageView flashlightSwitch;
    private SosView sosViewOff, sosViewSlow, sosViewMedium, sosViewFast;
    /**
     * Both are set by updateSwitchState, but startBlinking sets only flashOn, so lightOn keeps the
     * last steady result that the Off target restores.
     */
    private boolean flashOn, lightOn, updateAvailable;
    /**
     * sliderTop is the dragged top of mainSwitch in px, clamped to [0, container height - switch
     * height]. Each gesture starts from the switch's current top.
     */
    int sliderTop, sliderBottom, touchStartY;
    /**
     * Assigned only in the non-ivy branch of onResume; it stays null when the ivy backend is used.
     */
    private FlashlightController flashlight;
    /**
     * 1 while the rating dialog is still due in this activity instance; cleared after the attempt
     * so the ticker never shows it twice.
     */
    private int pendingCommentDialog;
    /**
     * Stays true until the delayed b.b("home_lighton") lookup in onCreate replaces it 1.5 s later;
     * when false, onPause switches the torch off.
     */
    private boolean homeLightOn = true;
    /**
     * paused is true between onPause and onResume. A rating dialog skipped while paused is not
     * retried, because the ticker clears pendingCommentDialog either way.
     */
    private boolean hasCommented, paused;
    private SharedPreferences prefs;
    /**
     * Launch count read from preferences before this launch is added.
     */
    private int commentCount;
    /**
     * A single LayoutParams instance moves the slider: each handler changes topMargin and then
     * applies it again with setLayoutParams.
     */
    private FrameLayout.LayoutParams sliderParams;

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;

        // Fetched again on every resume, so flashHelper is ready before any click can reach the
        // toggle methods.
        flashHelper = c.a(this.getApplicationContext());
        ivySupported = flashHelper.d();
        Log.e("chfq","=isSupport="+ivySupported);

        // Every resume requests steady light. In the non-ivy branch, a missing permission leaves
        // the UI unchanged because checkCameraPermission has only asked for it.
        if (ivySupported){
            flashHelper.b();
            boolean on = flashHelper.e();
            updateSwitchState(on);
        }else{
            flashlight = FlashlightController.getInstance(this);
            if (flashlight.checkCameraPermission()){
                boolean on = flashlight.setTorchEnabled(true);
                updateSwitchState(on);
            }

        }

        // onPause may have removed blinkTask; startBlinking reposts it and removes any queued
        // copy, so the chain is never doubled.
        if (mode != -1){
            startBlinking();
        }

    }

    /**
     * Depends on onResume having already set flashHelper or flashlight for the chosen backend.
     */
    private void turnOnFlashlight() {

        if (ivySupported){
            flashHelper.b();
            boolean on = flashHelper.e();
            updateSwitchState(on);
        }else{
            if (flashlight.checkCameraPermission()){
                boolean on = flashlight.setTorchEnabled(true);
                updateSwitchState(on);
            }

        }
    }
    private void turnOffFlashlight(){

        if (ivySupported){
            flashHelper.c();
            boolean on = flashHelper.e();
            updateSwitchState(on);
        }else{
            // setTorchEnabled(false) always returns false, so the UI always shows the off state
            // here.
            boolean on =flashlight.setTorchEnabled(false);
            updateSwitchState(on);
        }
    }

    /**
     * Switching on only swaps the image. Switching off also highlights the Off target and moves
     * the slider to the steady slot at one fifth of the container height, e.g. a 1000 px container
     * gives topMargin 200.
     */
    private void updateSwitchState(boolean on){
        Log.e("chfq","=turnOn="+on);
        flashOn = on;
        lightOn = on;
        if (on){
            flashlightSwitch.setImageResource(R.mipmap.flashlight_switch_on);
        }else{
            flashlightSwitch.setImageResource(R.mipmap.flashlight_switch_off);

            highlightSosView(sosViewOff, sosViewSos, sosViewSlow, sosViewMedium, sosViewFast);

            // sliderParams may still be null if this runs before the runnable posted by
            // setupSliderLayout, as in the first onResume, so it is created here with the same
            // gravity.
            if (sliderParams == null ) {
                sliderParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                sliderParams.gravity = Gravity.CENTER_HORIZONTAL;
            }
            sliderParams.topMargin = sosContainer.getHeight() / 5;
            mainSwitch.setLayoutParams(sliderParams);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bindViews();
        setListeners();
        prefs = this.getSharedPreferences(
                "call_sos_setting", MODE_PRIVATE);
        commentCount = prefs.getInt("isComment", 0);
        hasCommented = prefs.getBoolean("isHasComment", false);
        // The test uses the count before it is incremented, so stored values 1 to 3 mean the
        // second to fourth launch; the first launch stores 0 and only saves 1.
        if (commentCount > 0 && commentCount <= 3 && !hasCommented) {
            // The ticker first runs after 1 s and shows the dialog when commentTicks passes 8,
            // about 9 s after launch.
            handler.postDelayed(commentDialogTicker, 1000);
            pendingCommentDialog = 1;
        }

        commentCount++;
        prefs.edit().putInt("isComment", commentCount).commit();
        // MsApp.onCreate writes this flag before any activity is created.
        updateAvailable = prefs.getBoolean("isAppUpdate", false);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                homeLightOn = b.b("home_lighton");
                Log.e("chfq", "==home_lighton==" + homeLightOn);
            }
        }, 1500);

        if (updateAvailable) {
            showUpdateDialog();
        }
    }

    private void bindViews() {
        mainSwitch = findViewById(R.id.main_switch2);
        sosContainer = findViewById(R.id.main_sos_lin2);
        flashlightSwitch = findViewById(R.id.flashlight_switch);

        sosViewSos = findViewById(R.id.sosView);
        sosViewOff = findViewById(R.id.sosView0);
        sosViewSlow = findViewById(R.id.sosView1);
        sosViewMedium = findViewById(R.id.sosView2);
        sosViewFast = findViewById(R.id.sosView3);

    }

    private void setListeners() {
        setupSliderLayout();
        flashlightSwitch.setOnClickListener(this);


        sosViewSos.setOnClickListener(this);
        sosViewOff.setOnClickListener(this);
        sosViewSlow.setOnClickListener(this);
        sosViewMedium.setOnClickListener(this);
        sosViewFast.setOnClickListener(this);
    }

    /**
     * The posted runnable runs after layout, so sosContainer.getHeight() is no longer 0. The touch
     * listener is attached only after the first global layout, and the layout listener removes
     * itself so this happens once.
     */
    private void setupSliderLayout() {
        mainSwitch.post(new Runnable() {
            @Override
            public void run() {
                sliderParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                sliderParams.gravity = Gravity.CENTER_HORIZONTAL;
                sliderParams.topMargin = sosContainer.getHeight() / 5;
                mainSwitch.setLayoutParams(sliderParams);
            }
        });
        sosContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16; older releases offer
                        // only the older method name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            sosContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            sosContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        mainSwitch.setOnTouchListener(MainActivity.this);
                    }
                });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewParent parent = mainSwitch.getParent();
        // Stops the parent from taking the gesture over while the slider is being dragged.
        parent.requestDisallowInterceptTouchEvent(true);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Touch coordinates are relative to the switch itself, so a move is measured
                // against the switch's own top.
                touchStartY = (int) event.getY();
                sliderTop = v.getTop();
                break;
            case MotionEvent.ACTION_UP:
                // Snaps to the nearest slot by dividing the top by the switch height and rounding:
                // with a 100 px switch, a top of 160 gives 1.6, which rounds to 2 (slow). For a
                // tap with no move, sliderTop is the top recorded on ACTION_DOWN. Results above 4
                // leave the slider where it was dropped.
                switch (Math.round(sliderTop * 1.0f / mainSwitch.getHeight())) {
                    case 0:
                        highlightSosView(sosViewSos, sosViewOff, sosViewSlow, sosViewMedium, sosViewFast);
                        tickCount = 0;
                        mode = 5;
                        startBlinking();
                        sliderParams.topMargin = 0;//to top
                        mainSwitch.setLayoutParams(sliderParams);
                        break;
                    case 1:
                        handler.removeCallbacks(blinkTask);
                        highlightSosView(sosViewOff, sosViewSos, sosViewSlow, sosViewMedium, sosViewFast);
                        handler.removeCallbacks(blinkTask);
                        tickCount = 0;
                        mode = -1;
                        // Returning to steady restores the last steady state instead of forcing
                        // the light on.
                        if (lightOn){
                            turnOnFlashlight();
                        }else{
                            turnOffFlashlight();
                        }

                        sliderParams.topMargin = sosContainer.getHeight() / 5;
                        mainSwitch.setLayoutParams(sliderParams);
                        break;

                    case 2:
                        highlightSosView(sosViewSlow, sosViewSos, sosViewOff, sosViewMedium, sosViewFast);
                        tickCount = 0;
                        mode = 0;
                        startBlinking();

                        sliderParams.topMargin = sosContainer.getHeight() * 2 / 5;
                        mainSwitch.setLayoutParams(sliderParams);
                        break;
                    case 3:
                        highlightSosView(sosViewMedium, sosViewSos, sosViewOff, sosViewSlow, sosViewFast);
                        tickCount = 0;
                        mode = 1;
                        startBlinking();
                        sliderParams.topMargin = sosContainer.getHeight() * 3 / 5;
                        mainSwitch.setLayoutParams(sliderParams);
                        break;
                    case 4:
                        highlightSosView(sosViewFast, sosViewSos, sosViewOff, sosViewSlow, sosViewMedium);
                        tickCount = 0;
                        mode = 2;
                        startBlinking();

                        sliderParams.topMargin = sosContainer.getHeight() * 4 / 5;
                        mainSwitch.setLayoutParams(sliderParams);
                        break;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int distanceY = (int) (event.getY()) - touchStartY;
                // The new top is clamped to [0, container height - switch height], and
                // sliderBottom is adjusted to match.
                sliderTop = v.getTop() + distanceY;
                sliderBottom = v.getBottom() + distanceY;

                if (sliderTop < 0) {
                    sliderTop = 0;
                    sliderBottom = sliderTop + v.getHeight();
                }
                if (sliderTop >= (sosContainer.getHeight()
                        - v.getHeight())) {
                    sliderTop = sosContainer.getHeight()  - v.getHeight();
                    sliderBottom = sosContainer.getHeight() ;
                }

                sliderParams.topMargin = sliderTop;
                mainSwitch.setLayoutParams(sliderParams);

                break;
        }
        // Consuming every event keeps the gesture here through ACTION_UP.
        return true;
    }

    /**
     * Posting at once makes the first run take tickCount from 0 to 1, which switches the torch off
     * first. flashOn is set so the toggle button treats blinking as on and stops it.
     */
    private void startBlinking() {

        handler.removeCallbacks(blinkTask);
        handler.post(blinkTask);

        flashlightSwitch.setImageResource(R.mipmap.flashlight_switch_on);
        flashOn = true;
    }

    /**
     * The first argument gets colour A2 and the other four get A1, so callers pass the selected
     * target first.
     */
    private void highlightSosView(SosView view0, SosView view1, SosView view2, SosView view3, SosView view4) {
        view0.setPaintColor(ContextCompat.getColor(this, R.color.A2));
        view1.setPaintColor(ContextCompat.getColor(this, R.color.A1));
        view2.setPaintColor(ContextCompat.getColor(this, R.color.A1));
        view3.setPaintColor(ContextCompat.getColor(this, R.color.A1));
        view4.setPaintColor(ContextCompat.getColor(this, R.color.A1));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flashlight_switch:
                Log.e("chfq", "==lightIsOn==" + flashOn);
                // flashOn is also true while blinking, so one press stops the chain, returns to
                // steady and turns the torch off. updateSwitchState then moves the slider to the
                // Off slot.
                if (flashOn) {
                    handler.removeCallbacks(blinkTask);
                    mode = -1;
                    turnOffFlashlight();
                } else {
                    turnOnFlashlight();
                }
                break;
            // Each target repeats the matching snap branch in onTouch, including its slider
            // margin.
            case R.id.sosView:
                highlightSosView(sosViewSos, sosViewOff, sosViewSlow, sosViewMedium, sosViewFast);
                tickCount = 0;
                mode = 5;
                startBlinking();
                sliderParams.topMargin = 0;
                mainSwitch.setLayoutParams(sliderParams);
                break;
            case R.id.sosView0:
                highlightSosView(sosViewOff, sosViewSos, sosViewSlow, sosViewMedium, sosViewFast);
                handler.removeCallbacks(blinkTask);
                tickCount = 0;
                mode = -1;
                if (lightOn){
                    turnOnFlashlight();
                }else{
                    turnOffFlashlight();
                }

                sliderParams.topMargin = sosContainer.getHeight() / 5;
                mainSwitch.setLayoutParams(sliderParams);
                break;
            case R.id.sosView1:
                highlightSosView(sosViewSlow, sosViewSos, sosViewOff, sosViewMedium, sosViewFast);
                tickCount = 0;
                mode = 0;
                startBlinking();

                sliderParams.topMargin = sosContainer.getHeight() * 2 / 5;
                mainSwitch.setLayoutParams(sliderParams);
                break;
            case R.id.sosView2:
                highlightSosView(sosViewMedium, sosViewSos, sosViewOff, sosViewSlow, sosViewFast);
                tickCount = 0;
                mode = 1;
                startBlinking();
                sliderParams.topMargin = sosContainer.getHeight() * 3 / 5;
                mainSwitch.setLayoutParams(sliderParams);
                break;
            case R.id.sosView3:
                highlightSosView(sosViewFast, sosViewSos, sosViewOff, sosViewSlow, sosViewMedium);
                tickCount = 0;
                mode = 2;
                startBlinking();

                sliderParams.topMargin = sosContainer.getHeight() * 4 / 5;
                mainSwitch.setLayoutParams(sliderParams);
                break;
        }
    }

    /**
     * getRealMetrics needs API 17. The dialog is sized to the full physical display, uses
     * immersive flags on API 19 and later and low-profile flags before that.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showExitDialog() {
        final View inflate = View.inflate(this, R.layout.dialog_exit, null);
        TextView tv_confirm = inflate.findViewById(R.id.exit_queren);
        TextView tv_cancel = inflate.findViewById(R.id.exit_quxiao);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // dialog is assigned before any button can be clicked, so the listeners above dismiss this
        // instance.
        dialog = new AlertDialog.Builder(this, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        dialog.getWindow().getDecorView().setSystemUiVisibility(flag);
        dialog.getWindow().setAttributes(params);
        // The custom layout is set on the window after show(), replacing the content the
        // AlertDialog sets up when it is shown.
        dialog.getWindow().setContentView(inflate);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showUpdateDialog() {
        final View inflate = View.inflate(this, R.layout.update_remind_layout, null);
        TextView tv_confirm = inflate.findViewById(R.id.btn_update_yes);
        TextView tv_cancel = inflate.findViewById(R.id.tv_update_no);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
                // The application context makes StoreLauncher add FLAG_ACTIVITY_NEW_TASK.
                StoreLauncher.openStorePage(MainActivity.this.getApplicationContext(),MainActivity.this.getPackageName());
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDialog.dismiss();
            }
        });
        dialog = updateDialog = new AlertDialog.Builder(this, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        dialog.getWindow().getDecorView().setSystemUiVisibility(flag);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(inflate);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; only the confirm button of the exit dialog
        // does.
        showExitDialog();
    }

    private Runnable blinkTask = new Runnable() {

        @Override
        public void run() {
            try {
                tickCount++;
                // In the non-ivy branch each on step checks the permission again, so a revoked
                // permission triggers another request and that on phase is skipped.
                if (tickCount % 2 == 0) {
                    if (ivySupported){
                        flashHelper.b();
                    }else{
                        if (flashlight.checkCameraPermission()){
                            flashlight.setTorchEnabled(true);
                        }
                    }

                } else {
                    if (ivySupported){
                        flashHelper.c();
                    }else{
                        flashlight.setTorchEnabled(false);
                    }

                }

                // Mode -1 reposts nothing, so the chain ends after the current run even without
                // removeCallbacks. Any exception above also ends it silently.
                if (mode == 0) {
                    handler.postDelayed(blinkTask, slowPattern[tickCount % slowPattern.length]);//slow
                } else if (mode == 1) {
                    handler.postDelayed(blinkTask, mediumPattern[tickCount % mediumPattern.length]);
                } else if (mode == 5) {
                    handler.postDelayed(blinkTask, sosPattern[tickCount % sosPattern.length]);
                } else if (mode == 2) {
                    handler.postDelayed(blinkTask, fastPattern[tickCount % fastPattern.length]);
                }
            } catch (Exception e) {
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showCommentDialog() {

        // pendingCommentDialog is still cleared by the ticker, so the dialog is not shown later in
        // this instance.
        if (paused) {
            return;
        }

        final View inflate = View.inflate(this, R.layout.sdt_dialog_good, null);

        TextView tv_good = inflate.findViewById(R.id.security_good_tit);
        TextView tv_bad = inflate.findViewById(R.id.security_bad_tit);

        tv_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving isHasComment makes the onCreate test fail on every later launch,
                // whichever button was chosen.
                prefs.edit().putBoolean("isHasComment", true).commit();
                b.e();
                dialog.dismiss();
            }
        });

        tv_bad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putBoolean("isHasComment", true).commit();
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(this, R.style.add_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        dialog.getWindow().getDecorView().setSystemUiVisibility(flag);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setContentView(inflate);
    }

    Runnable commentDialogTicker = new Runnable() {
        @Override
        public void run() {
            // Each run reposts itself for 1 s later.
            commentTicks++;
            if (commentTicks > 8) {
                if (pendingCommentDialog == 1) {
                    showCommentDialog();
                    pendingCommentDialog = 0;
                }

                commentTicks = 0;

                // This drops only an already queued copy. The post below still runs, so ticking
                // continues each second until onDestroy clears the handler, and later passes do
                // nothing because pendingCommentDialog is 0.
                handler.removeCallbacks(commentDialogTicker);
            }

            handler.postDelayed(commentDialogTicker, 1000);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        Log.e("chfq", "==home_lighton==" + homeLightOn);
        // With homeLightOn true the torch and any blinking keep running in the background. mode is
        // kept in both cases, so onResume restarts the pattern.
        if (!homeLightOn) {
            if (ivySupported){
                flashHelper.c();
            }else{
                flashlight.setTorchEnabled(false);
            }

            if (handler != null) {
                handler.removeCallbacks(blinkTask);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes blinkTask, the ticker and the home_lighton lookup before the torch is turned
            // off and released.
            handler.removeCallbacksAndMessages(null);
        }

        if (ivySupported){
            if (flashHelper != null){
                flashHelper.c();
                flashHelper.f();
            }
        }else{
            if (flashlight != null){
                flashlight.setTorchEnabled(false);
                flashlight.releaseCamera();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Request code 1 is the one FlashlightController.checkCameraPermission uses. On a grant,
        // openCamera acquires the camera but does not turn the torch on; the next onResume or
        // button press does.
        switch (requestCode){
            case 1://这里的requestCode匹配requestPermissions调用时设置的REQUEST_CODE
                int size=permissions.length;
                for(int i=0; i<size; ++i){
                    if(grantResult[i]==PackageManager.PERMISSION_GRANTED && flashlight != null){//获取到了权限
                            flashlight.openCamera();

                    }
                }
                break;
            default: break;
        }
    }
}
