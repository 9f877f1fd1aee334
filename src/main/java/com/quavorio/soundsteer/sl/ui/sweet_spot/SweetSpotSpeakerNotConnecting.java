/*
 * Shows a dialog when one sweet-spot speaker cannot connect. onCreateView inflates and binds the
 * layout. onResume fills the side label and problem text from the "lr" argument. Tapping the
 * still-cannot-reconnect text opens SetupModeActivity. The arguments must be set before the dialog
 * first resumes, because onResume reads them each time it runs.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.speaker_setup.SetupModeActivity;

public class SweetSpotSpeakerNotConnecting extends DialogFragment {

    String speakerSide;
    @BindView(R.id.tv_still_cannot_reconnect)
    TextView cannot_reconnect;
    @BindView(R.id.tv_leftRight)
    TextView leftRightText;
    @BindView(R.id.tv_problem)
    TextView problemText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.activity_dialog_speaker_not_connecting, container, false);
        ButterKnife.bind(this, root_view);
        return root_view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both getArguments and its "lr" string must be non-null here. Any value other than "L" or
        // "R" leaves both texts as the layout defines them, for example "l" in lower case.
        speakerSide = getArguments().getString("lr");
        if (speakerSide.equals("L")) {
            leftRightText.setText(getString(R.string.short_form_left));
            problemText.setText(getString(R.string.there_is_a_problem_left_speaker));
        } else if (speakerSide.equals("R")) {
            leftRightText.setText(getString(R.string.short_form_right));
            problemText.setText(getString(R.string.there_is_problem_right_speaker));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @OnClick(R.id.tv_still_cannot_reconnect)
    public void launchActivity(View v) {
        Intent intent = new Intent(getActivity(), SetupModeActivity.class);
        // The receiving activity sees this extra under this exact key, spaces included, with the
        // value "yes".
        intent.putExtra("from sweetspeakernotconnected", "yes");
        startActivity(intent);
    }
}
