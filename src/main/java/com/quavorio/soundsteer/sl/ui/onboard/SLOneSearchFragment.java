/*
 * Shows a search screen that plays an HTML dots animation from the app's assets in a WebView over
 * a translucent background, and opens BTRequiredActivity first when Bluetooth is off. The inner
 * CheckPointValidator task waits two seconds off the main thread and reads the speaker_setup_check
 * preference. Back on the main thread, it starts the next activity and finishes the host activity.
 * The task reads preferenceManager, which onCreateView sets, so it must run only after the view
 * has been created.
 */
package com.quavorio.soundsteer.sl.ui.onboard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.ui.settings.BTRequiredActivity;
import com.quavorio.soundsteer.sl.ui.speaker_setup.SpeakerSetUpActivity;
import com.quavorio.soundsteer.sl.utils.ConnectionUtils;
import com.quavorio.soundsteer.sl.utils.PreferenceManager;
import com.quavorio.soundsteer.sl.utils.RequestCodes;

public class SLOneSearchFragment extends Fragment {

    @BindView(R.id.webViewExtendedSplash)
    WebView webViewExtendedSplash;

    @BindView(R.id.constraintLayout)
    ConstraintLayout constraintLayout;

    private PreferenceManager preferenceManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_extended_splash, container, false);
        // Fills the @BindView fields, which are null before this call.
        ButterKnife.bind(this, view);

        // The WebView stays hidden while JavaScript is enabled and the page starts loading, and is
        // shown only after the Bluetooth check below.
        webViewExtendedSplash.setVisibility(View.GONE);
        webViewExtendedSplash.getSettings().setJavaScriptEnabled(true);
        webViewExtendedSplash.loadUrl("file:///android_asset/searchsetup_dots_animation.html");
        constraintLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorBackgroundTransperant));

        preferenceManager = PreferenceManager.getInstance(getContext());

        if (!ConnectionUtils.isBluetoothEnabled()) {
            Intent btActivity = new Intent(getContext(), BTRequiredActivity.class);
            // The result comes back to onActivityResult under REQUEST_ENABLE_BT, which only passes
            // it on to the superclass.
            startActivityForResult(btActivity, RequestCodes.REQUEST_ENABLE_BT);
        }
        webViewExtendedSplash.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    class CheckPointValidator extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The two-second pause comes before the preference is read; an interrupt is only
                // logged, and the read goes ahead.
                Thread.sleep(2000);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            } catch (Exception e) {
            }

            //check pre-condition
            // True unless the speaker_setup_check preference reads true.
            return !preferenceManager.getBoolPref("speaker_setup_check");
        }

        @Override
        protected void onPostExecute(Boolean checkpoint) {
            super.onPostExecute(checkpoint);
            Intent intent;

            // A true result opens SpeakerSetUpActivity.
            if (checkpoint) {
                intent = new Intent(getContext(), SpeakerSetUpActivity.class);
            } else {
                intent = new Intent();
            }
            startActivity(intent);
            // Finishing the host activity removes this screen from the back stack.
            getActivity().finish();
        }
    }
}
