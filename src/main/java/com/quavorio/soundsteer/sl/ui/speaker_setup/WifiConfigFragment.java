package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.quavorio.soundsteer.sl.R;
import com.quavorio.soundsteer.sl.utils.ConnectionUtils;

/**
 * Asks for the network the speakers are to join: the SSID, filled in with the phone's current
 * network, and its password. Connect hands both to the host activity, which must implement
 * WifiChangeListener; back hands control back to it.
 */
public class WifiConfigFragment extends Fragment {

    public interface WifiChangeListener {
        void onConfigRequested(String ssid, String password);

        void onFragmentBackBtnPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_config, container, false);
        final EditText editTextSsid = view.findViewById(R.id.editTextSsid);
        final EditText editTextPassword = view.findViewById(R.id.editTextPassword);
        editTextSsid.setText(ConnectionUtils.getCurrentSsid(getContext()));
        view.findViewById(R.id.buttonConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WifiChangeListener) getActivity()).onConfigRequested(editTextSsid.getText().toString().trim(),
                        editTextPassword.getText().toString());
            }
        });
        view.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WifiChangeListener) getActivity()).onFragmentBackBtnPressed();
            }
        });
        return view;
    }
}
