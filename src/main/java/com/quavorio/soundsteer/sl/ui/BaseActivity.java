package com.quavorio.soundsteer.sl.ui;

import android.app.ProgressDialog;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens: one progress dialog per activity and a pulsing animation for
 * views that show the app is waiting.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Count of open speaker connections, only logged.
     */
    public static int numberOfConnections = 0;

    private ProgressDialog progressDialog;

    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setAnimation(View view) {
        Animation animation = new AlphaAnimation(1f, 0.3f);
        animation.setDuration(800);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);
    }
}
