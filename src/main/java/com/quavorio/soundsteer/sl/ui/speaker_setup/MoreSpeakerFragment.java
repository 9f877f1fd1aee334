/*
 * Screen that lists found speakers and lets the user pick two of them before going on. newInstance
 * packs the device list into the arguments, onCreate unpacks it, and onCreateView hands it to
 * AdapterWifiList and restyles the Next button whenever the tick count changes. Next and Back are
 * forwarded to the UpdateDevicesListener, which the host must set with setOnItemsUpdateListener
 * before either is tapped.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quavorio.soundsteer.sl.R;

import java.util.ArrayList;

public class MoreSpeakerFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String TAG = "ble_more";
    private ArrayList<BluetoothDevice> deviceList;
    @BindView(R.id.recyclerVieWifiList)
    RecyclerView recyclerVieWifiList;
    @BindView(R.id.btnNext)
    Button btnNext;
    private AdapterWifiList adapterWifiList;

    public MoreSpeakerFragment() {
        // Required empty public constructor
    }

    /**
     * BluetoothDevice is Parcelable, so the list can travel in the Bundle and is restored whenever
     * the fragment is recreated from its arguments.
     */
    public static MoreSpeakerFragment newInstance(ArrayList<BluetoothDevice> list) {
        MoreSpeakerFragment fragment = new MoreSpeakerFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Left null when no arguments exist; the adapter then shows zero rows.
            deviceList = getArguments().getParcelableArrayList(ARG_PARAM1);
        }
    }

    @Override
    public void onResume() {
        // SpeakerSetUpActivity leaves its loader up for this screen to hide;
        // SpeakerSetupWifiResetActivity hides its own when its scan ends.
        super.onResume();
        if (getActivity() instanceof SpeakerSetUpActivity) {
            ((SpeakerSetUpActivity) getActivity()).hideLottieAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more_speaker, container, false);
        // Fills the @BindView fields and wires the @OnClick methods for this view;
        // recyclerVieWifiList and btnNext are null before this call.
        ButterKnife.bind(this, view);
        adapterWifiList = new AdapterWifiList(getActivity(), deviceList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerVieWifiList.setLayoutManager(layoutManager);
        adapterWifiList.setAdapterItemSelectionListener(new AdapterWifiList.AdapterItemSelectionListener() {
            @Override
            public void onItemSelection(int count) {
                Log.d(TAG, "onItemSelection: " + count);
                // Only the look changes: exactly two ticks gives the active background, zero or
                // one the greyed one, and the button stays clickable either way.
                if (count == 2) {
                    btnNext.setBackgroundResource(R.drawable.button_background);
                } else {
                    btnNext.setBackgroundResource(R.drawable.button_greyedout_background);
                }
            }
        });
        recyclerVieWifiList.setAdapter(adapterWifiList);
        return view;
    }

    @OnClick(R.id.imageViewBack)
    public void clickBack() {
        // Leaves back navigation to the host instead of popping this fragment itself.
        updateListener.onFragmentBackBtnPressed();
    }

    @OnClick(R.id.btnNext)
    public void btnNextClick() {
        // Can hold zero, one or two devices, since Next is never disabled, and they come in map
        // order rather than list order.
        ArrayList<BluetoothDevice> devices = adapterWifiList.getSelectedItems();
        for (BluetoothDevice d : devices) {
            Log.d(TAG, "Name: " + d.getName());
            Log.d(TAG, "Address: " + d.getAddress());
        }
        updateListener.onUpdate(devices);
    }

    /**
     * Host callbacks: onUpdate receives the chosen devices, onFragmentBackBtnPressed the Back tap.
     */
    public interface UpdateDevicesListener {
        void onUpdate(ArrayList<BluetoothDevice> devices);

        void onFragmentBackBtnPressed();
    }

    private UpdateDevicesListener updateListener;

    public void setOnItemsUpdateListener(UpdateDevicesListener updateListener) {
        this.updateListener = updateListener;
    }
}
