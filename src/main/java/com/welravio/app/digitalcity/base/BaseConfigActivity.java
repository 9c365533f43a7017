/*
 * Activity base that creates an UpdateChecker in onCreate and forwards lifecycle events to it,
 * each before the matching super call. Some events map to differently named calls: onRestart
 * forwards onResume, onStop forwards finishAfterInstall, onUserLeaveHint forwards
 * markUpdateChecked and startActivityForResult forwards onPause. When the checker reports no
 * update, onConfigReady runs, which is an empty hook for subclasses.
 */
package com.welravio.app.digitalcity.base;

import android.content.Intent;
import android.os.Bundle;

import com.welravio.app.digitalcity.api.UpdateChecker;

public class BaseConfigActivity extends BaseActivity {
    private UpdateChecker configHelper;

    public BaseConfigActivity() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.configHelper = new UpdateChecker(this);
        // The listener is attached before configHelper.onCreate runs, so it is in place for any
        // result from that call onward.
        this.configHelper.setListener(new UpdateChecker.UpdateListener() {
            @Override
            public void onNoUpdate() {
                BaseConfigActivity.this.onConfigReady();
            }
        });
        this.configHelper.onCreate(savedInstanceState);
    }

    protected void onStart() {
        // onCreate always precedes onStart, so configHelper is non-null here and in every later
        // callback.
        this.configHelper.onStart();
        super.onStart();
    }

    protected void onRestart() {
        this.configHelper.onResume();
        super.onRestart();
    }

    protected void onStop() {
        this.configHelper.finishAfterInstall();
        super.onStop();
    }

    protected void onDestroy() {
        this.configHelper.onDestroy();
        super.onDestroy();
    }

    protected void onSaveInstanceState(Bundle outState) {
        this.configHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    protected void onUserLeaveHint() {
        this.configHelper.markUpdateChecked();
        super.onUserLeaveHint();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        this.configHelper.onPause();
        super.startActivityForResult(intent, requestCode);
    }

    public void onConfigReady() {
    }
}
