/*
 * Shows the loading layout for 700 ms, then starts MainActivity and finishes itself; pressing back
 * before then cancels the launch.
 */
package com.pt.flashlight.myactivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.client.b;
import com.phonetools.brightest.flashlight.free.R;

public class LoadingActivity extends MsBaseActivity {

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);

        handler = new Handler();

        // Calling finish() right after startActivity keeps this screen out of the back stack;
        // b.a("full_start") runs only after the switch.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                b.a("full_start");
            }
        }, 700);
    }

    @Override
    public void onBackPressed() {
        // Clearing the queue before super.onBackPressed stops the delayed task from opening
        // MainActivity after the user has left.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recreated splash posts its own launch, so this instance's pending one is dropped.
        handler.removeCallbacksAndMessages(null);
    }
}
