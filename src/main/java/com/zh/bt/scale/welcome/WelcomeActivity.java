/*
 * Splash screen that waits WELCOME_SHOW_TIME_MS, then opens MainActivity and finishes itself.
 * Before that, for non-Chinese locales, it overwrites the shared ScaleConstants date patterns with
 * day-first ones, which later readers such as StatisticsFragment then use.
 */
package com.zh.bt.scale.welcome;

import android.os.Bundle;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.zh.bt.scale.R;
import com.zh.bt.scale.common.base.BaseHandler;
import com.zh.bt.scale.common.constants.ScaleConstants;
import com.zh.bt.scale.common.utils.ScaleUtil;
import com.zh.bt.scale.main.MainActivity;

public class WelcomeActivity extends AppCompatActivity {
    private static final int WELCOME_SHOW_TIME_MS = 2000;
    private static final int MSG_GO_NEXT = 2201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // These are static fields, so the change holds for the whole process and must happen
        // before any screen formats a date.
        if(!ScaleUtil.isZh(this)){
            ScaleConstants.TIME_ALL_FORMAT = "dd.MM.yyyy HH:mm:ss";
            ScaleConstants.DATE_FORMAT = "dd.MM.yyyy";
        }

        // The handler delivers MSG_GO_NEXT after the delay and skips it if getSolid returns null.
        new WelcomeHandler(this).sendEmptyMessageDelayed(MSG_GO_NEXT,WELCOME_SHOW_TIME_MS);
    }

    private void doNext() {
        startActivity(MainActivity.getLaunchIntent(WelcomeActivity.this));
        // Finishing means Back from MainActivity does not come back to the splash.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    static class WelcomeHandler extends BaseHandler<WelcomeActivity> {
        private WelcomeHandler(WelcomeActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity welcomeActivity = getSolid();
            if(welcomeActivity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_GO_NEXT:
                    welcomeActivity.doNext();
                    break;
            }
        }
    }

}
