/*
 * Shows a checkable list of Bluetooth devices by name and lets the user tick at most two of them.
 * The map of ticked positions is the only selection state that is read: ViewHolder.onClick adds or
 * removes a position, bind reads it to restore the check mark on recycled rows, and
 * getSelectedItems turns its keys back into devices. Each tap reports the new selection count
 * through AdapterItemSelectionListener, so the host can react when exactly two are chosen.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.soundsteer.sl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterWifiList extends RecyclerView.Adapter<AdapterWifiList.ViewHolder> {

    private Context context;
    private ArrayList<BluetoothDevice> bleDeviceList;
    SparseBooleanArray itemStateArray = new SparseBooleanArray();
    /**
     * Keys are the adapter positions of ticked rows; the value is always true, so only whether a
     * key is present matters.
     */
    HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();

    public AdapterWifiList(Context context, ArrayList<BluetoothDevice> bleDeviceList) {
        this.context = context;
        this.bleDeviceList = bleDeviceList;
    }

    @Override
    public AdapterWifiList.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wifi, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(AdapterWifiList.ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {

        // A null list, which MoreSpeakerFragment passes when it got no arguments, shows zero rows
        // instead of failing.
        if (bleDeviceList == null) {
            return 0;
        } else {
            return bleDeviceList.size();
        }
    }

    /**
     * Replaces the list and redraws every row; the map is left as is, so ticked positions carry
     * over to whatever devices now sit at those indexes.
     */
    void loadItems(ArrayList<BluetoothDevice> bleDeviceList) {
        this.bleDeviceList = bleDeviceList;

        notifyDataSetChanged();
    }

    /**
     * Walks the map keys, so HashMap iteration order, not list order, decides the result order:
     * with positions 3 and 0 ticked, the two devices may come back in either order.
     */
    public ArrayList<BluetoothDevice> getSelectedItems() {

        ArrayList<BluetoothDevice> arrayList = new ArrayList<BluetoothDevice>();

        for (Map.Entry<Integer, Boolean> entry : map.entrySet()) {
            int key = entry.getKey();
            BluetoothDevice bluetoothDevice = bleDeviceList.get(key);
            arrayList.add(bluetoothDevice);
        }

        return arrayList;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CheckedTextView mCheckedTextView;
        View mCheckedParentLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mCheckedTextView = itemView.findViewById(R.id.checked_text_view);
            mCheckedParentLayout = itemView.findViewById(R.id.checked_parent_view);
            mCheckedParentLayout.setOnClickListener(this);
        }

        void bind(int position) {
            // Sets the check state both ways because a recycled holder still shows the state of
            // the row it last displayed.
            if (!map.containsKey(position)) {
                mCheckedTextView.setChecked(false);
            } else {
                mCheckedTextView.setChecked(true);
            }

            // String.valueOf turns a device with no name into the text "null", and fromHtml then
            // renders the name as markup.
            mCheckedTextView.setText(Html.fromHtml(String.valueOf(bleDeviceList.get(position).getName())));
        }

        @Override
        public void onClick(View v) {

            // The position is read at tap time rather than kept from bind, so it matches the row's
            // current place in the adapter.
            int adapterPosition = getAdapterPosition();
            if (!map.containsKey(adapterPosition)) {
                mCheckedTextView.setChecked(true);
                map.put(adapterPosition, true);

            } else {
                mCheckedTextView.setChecked(false);
                map.remove(adapterPosition);
            }

            // At most two devices may be selected at once
            if (map.size() > 2) {
                // Undoes a tap that added a third position: with 0 and 1 ticked, tapping 2 puts it
                // (size 3), then removes and unchecks it, and the listener still receives 2. A
                // removal never raises the size, so this branch only ever undoes an add.
                map.remove(adapterPosition);
                mCheckedTextView.setChecked(false);

            }

            // Runs on every tap, including an undone one; the listener must be set before the
            // first tap.
            adapterItemSelectionListener.onItemSelection(map.size());
        }
    }

    private AdapterItemSelectionListener adapterItemSelectionListener;

    public void setAdapterItemSelectionListener(AdapterItemSelectionListener adapterItemSelectionListener) {
        this.adapterItemSelectionListener = adapterItemSelectionListener;
    }

    public interface AdapterItemSelectionListener {

        /**
         * count is the number of ticked rows after the tap, from 0 to 2.
         */
        void onItemSelection(int count);

    }
}
