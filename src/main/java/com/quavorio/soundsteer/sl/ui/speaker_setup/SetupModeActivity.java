/*
 * Screen that explains setup mode. Its main button and its close icon both start
 * SpeakerSetUpActivity and clear the task behind it, while the back icon, shown only when the
 * caller asks for it, just closes this screen.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.BaseActivity;

public class SetupModeActivity extends BaseActivity {


    @BindView(R.id.imageViewBack)
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_mode);
        ButterKnife.bind(this);

        // Only the exact string "yes" under this key shows the back icon; otherwise its visibility
        // is whatever the layout sets.
        String fromSweetSpeakerNotConnected = getIntent().getStringExtra("from sweetspeakernotconnected");
        if (fromSweetSpeakerNotConnected != null && fromSweetSpeakerNotConnected.equals("yes")) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.imageViewBack)
    public void finishThis() {
        finish();
    }

    @OnClick(R.id.buttonHeared)
    public void buttonHearedClick() {
        startActivity(new Intent(getApplicationContext(), SpeakerSetUpActivity.class));
        // finishAffinity closes this activity and those below it with the same affinity, so the
        // setup flow starts over with no earlier screens underneath.
        finishAffinity();
    }

    @OnClick(R.id.imageViewClose)
    public void imageViewCloseClick() {
        startActivity(new Intent(getApplicationContext(), SpeakerSetUpActivity.class));
        finishAffinity();
    }

}
