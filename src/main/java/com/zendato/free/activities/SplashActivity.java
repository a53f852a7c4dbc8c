/*
 * Shows a full-screen splash and then routes to the next screen. When a saved config can be read,
 * FreeSoundActivity opens at once; when none is found or reading it throws, a 1.2 second timer
 * runs first. After the timer, ConfigUtils.checkConfig decides the screen from the user type and
 * sound flag it reports. Each path that starts a screen also finishes the splash, so back does not
 * return to it.
 */
package com.zendato.free.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.zendato.free.R;
import com.zendato.free.models.Config;
import com.zendato.free.utils.ConfigUtils;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window flags are set before setContentView, which is when Android needs them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // Any exception while reading the saved config is treated the same as having no config.
        try {
            Config config = ConfigUtils.getSavedConfig(getApplicationContext());
            if (config != null) {
                Intent intent = new Intent(SplashActivity.this, FreeSoundActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            startCountdown();
        }catch (Exception e){
            startCountdown();
        }
    }

    public void startCountdown(){
        // Only onFinish matters; with 1200 ms total and a 1000 ms interval, onTick does nothing.
        new CountDownTimer(1200, 1000) {
            public void onTick(final long millisUntilFinished) {
            }

            public void onFinish() {
                ConfigUtils.checkConfig(SplashActivity.this, new ConfigUtils.OnCheckFinishedListener() {
                    public void onCheckFinished(final int userType, final boolean isSound) {
                        // SHAKAL opens FreeSoundActivity, and USER lets the flag choose between
                        // FreeSoundActivity and MainActivity. Any other value starts nothing and
                        // the splash stays open.
                        if (userType == Config.SHAKAL) {
                            final Intent intent = new Intent(SplashActivity.this, FreeSoundActivity.class);
                            SplashActivity.this.startActivity(intent);
                            SplashActivity.this.finish();
                            return;
                        }
                        if (userType == Config.USER) {
                            final Intent intent = isSound ? new Intent(SplashActivity.this, FreeSoundActivity.class) : new Intent(SplashActivity.this, MainActivity.class);
                            SplashActivity.this.startActivity(intent);
                            SplashActivity.this.finish();
                            return;
                        }
                    }
                });
            }
        }.start();
    }
}
