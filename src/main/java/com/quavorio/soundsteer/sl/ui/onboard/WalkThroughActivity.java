/*
 * Runs the onboarding walkthrough: a bundled raw video plays on a loop, and the Get Started button
 * records first_time_check as true and moves on to SpeakerSetUpActivity. The video is set up in
 * onResume rather than onCreate, so it starts over each time the screen comes back to the
 * foreground.
 */
package com.quavorio.soundsteer.sl.ui.onboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.SpeakerSetUpActivity;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;

public class WalkThroughActivity extends BaseActivity {

    @BindView(R.id.buttonGetStarted)
    Button buttonGetStarted;
    VideoView mVideoView;
    private PreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);
        ButterKnife.bind(this);
        // The VideoView has no @BindView, so it is looked up by hand after binding.
        mVideoView = findViewById(R.id.videoview);
        preferenceManager = PreferenceManager.getInstance(getApplicationContext());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The URI is built from the package name and the raw resource id, in the android.resource
        // scheme that VideoView can play.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/"
                + R.raw.walkthrough_video);
        mVideoView.setVideoURI(uri);
        mVideoView.requestFocus();
        mVideoView.start();
        // Looping is switched on in the prepared callback, because the MediaPlayer is only handed
        // over at that point.
        mVideoView.setOnPreparedListener ( player -> {
            player.setLooping(true);
            });
    }

    @OnClick(R.id.buttonGetStarted)
    public void buttonGetStartedClick() {
        preferenceManager.saveBoolPref("first_time_check", true);
        Intent intent = new Intent(getApplicationContext(), SpeakerSetUpActivity.class);
        startActivity(intent);
        // Finishing removes the walkthrough from the back stack, so Back from setup does not
        // return here.
        finish();
    }

}
