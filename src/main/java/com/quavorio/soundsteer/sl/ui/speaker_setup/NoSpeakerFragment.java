/*
 * Tells the user that too few speakers were found and offers a reset. The count given to
 * newInstance travels in the arguments, onCreate restores it, and onCreateView picks the title,
 * subtitle and speaker dimming from it, then starts the ring animations. The reset button restarts
 * setup mode, and onResume asks the host through AnimationListener to hide its loading animation
 * once this screen is showing.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NoSpeakerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NoSpeakerFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    @BindView(R.id.image_ring)
    ImageView imageRing;
    @BindView(R.id.image_ring2)
    ImageView imageRing2;
    @BindView(R.id.image_ring3)
    ImageView imageRing3;
    @BindView(R.id.image_ring4)
    ImageView imageRing4;
    @BindView(R.id.imageViewLeftSpeaker)
    ImageView imageViewLeftSpeaker;
    @BindView(R.id.imageViewRightSpeaker)
    ImageView imageViewRightSpeaker;
    @BindView(R.id.textViewTitle)
    TextView textViewTitle;
    @BindView(R.id.textView4)
    TextView textViewSubHeader;
    private AnimationListener animationListener;
    /**
     * Stays 0 when no arguments were given, which selects the no-speaker text.
     */
    private int speakerCount;

    public NoSpeakerFragment() {// Required empty public constructor
    }

    public static NoSpeakerFragment newInstance(int speakerCount) {
        NoSpeakerFragment fragment = new NoSpeakerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, speakerCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            speakerCount = getArguments().getInt(ARG_PARAM1);
        }
    }

    @OnClick(R.id.btnReset)
    public void btnReset() {
        // Opens SetupModeActivity and finishes the host, so going back from there does not return
        // to this screen; the fragment must still be attached for getActivity to be non-null.
        startActivity(new Intent(getActivity(), SetupModeActivity.class));
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_no_speaker, container, false);
        ButterKnife.bind(this, view);
        // Both stay empty for any count other than 0 or 1, so two or more speakers show blank text
        // and no dimmed image.
        String title = "", subHeader = "";
        if (speakerCount == 0) {
            title = getString(R.string.no_speaker_found);
            subHeader = getString(R.string.no_speaker_discovered_try_reset);
            // Image alpha runs from 0 to 255, so 70 leaves each speaker faint to mark it as not
            // found.
            imageViewLeftSpeaker.setImageAlpha(70);
            imageViewRightSpeaker.setImageAlpha(70);
        } else if (speakerCount == 1) {
            // With one speaker found, only the right image is dimmed.
            imageViewRightSpeaker.setImageAlpha(70);
            title = getString(R.string.only_one_speaker_found);
            subHeader = getString(R.string.only_one_speaker_was_discovered_desc);

        }
        textViewTitle.setText(title);
        textViewSubHeader.setText(subHeader);
        // Each ring gets its own loaded Animation, so the four rings can run different slide
        // resources at the same time.
        Animation slide_right = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right);
        Animation slide_right2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_right2);
        imageRing.startAnimation(slide_right);
        imageRing2.startAnimation(slide_right2);
        Animation slide_left = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left);
        Animation slide_left2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left2);
        imageRing4.startAnimation(slide_left2);
        imageRing3.startAnimation(slide_left);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while detached or before the host has set a listener.
        if (getActivity() != null)
            if (animationListener != null)
                animationListener.hideAnimation();
    }

    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Implemented by the host to hide its loading animation.
     */
    public interface AnimationListener {
        void hideAnimation();
    }
}
