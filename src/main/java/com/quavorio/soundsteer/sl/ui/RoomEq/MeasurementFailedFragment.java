/*
 * Shows the measurement-failed screen. Its retry button removes this fragment and asks the
 * activity to show the current measurement again, and the activity's close icon opens the
 * get-started screen. The USB receiver is unregistered in onActivityCreated and registered again
 * in onStop.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.quavorio.soundsteer.sl.R;

public class MeasurementFailedFragment extends Fragment {
    private static final String TAG = MeasurementFailedFragment.class.getSimpleName();
    Button retry;
    ImageView close;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reoomeq_measurement_failed, container, false);
        retry = view.findViewById(R.id.loc_retry);
        // The close icon is part of the activity's layout, not this fragment's view, so it is
        // looked up on the activity.
        close = getActivity().findViewById(R.id.closeIcon);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An IllegalArgumentException from unregistering, as when no receiver is registered, is
        // only logged, and the buttons are still set up.
        try {
            ((BassCalibrationMainActivity) getActivity()).UnregisterUsbReceiver();
        } catch (IllegalArgumentException e) {
            Log.d("ReceiverTag", "in MeasurementFailedFragment Receiver not registered");
        }
        Log.d("MeasureTag", "onActivityCreated close " + close);
        Log.d("MeasureTag", "onActivityCreated retry " + retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The failed screen is removed before the activity shows its current fragment
                // again.
                Log.d("MeasureTag", "in retry func");
                ((BassCalibrationMainActivity) getActivity()).removeFragment(((BassCalibrationMainActivity) getActivity()).measurementFailedFrag);
                ((BassCalibrationMainActivity) getActivity()).showCurrentFragmentAgain();
            }
        });
        // Same destination as the measurement fragment's exit dialog: the get-started activity.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("MeasureTag", "in close func");
                Intent intent = new Intent(getActivity(), BassCalibrationGetStartedActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onStop() {
        // Registers the USB receiver again, pairing with the unregister in onActivityCreated.
        super.onStop();
        ((BassCalibrationMainActivity) getActivity()).registerUsbReceiver();
        Log.d("ReceiverTag", "in MeasurementFailedFragment Receiver not registered");
    }
}
