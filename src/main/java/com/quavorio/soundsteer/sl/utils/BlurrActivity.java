package com.quavorio.soundsteer.sl.utils;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.quavorio.soundsteer.sl.R;

/**
 * Shows a progress dialog over its layout and closes itself after three seconds; it has no other
 * exit.
 */
public class BlurrActivity extends AppCompatActivity {

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blurr_activty);
        dialog = new ProgressDialog(this, R.style.MyTheme);
        dialog.setMessage("Refeshing the preset list......");
        dialog.show();
        finishActivty();
    }

    private void finishActivty() {
        // A Handler built with no arguments posts to the main thread's looper, because onCreate
        // runs there.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The dialog is cancelled before finish() so it is not left attached to a window
                // that is going away.
                dialog.cancel();
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Destroyed within the three seconds (a rotation, say): the dialog goes with its window,
        // and the pending cancel finds it dismissed.
        dialog.dismiss();
        super.onDestroy();
    }
}
