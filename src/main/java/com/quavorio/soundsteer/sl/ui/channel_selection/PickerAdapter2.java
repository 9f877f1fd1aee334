/*
 * Shows a list of strings in a RecyclerView, with one picker_item_layout2 row per entry; tapping a
 * row smoothly scrolls the list to that row's position. swapData replaces the whole list and
 * redraws every row.
 */
package com.quavorio.soundsteer.sl.ui.channel_selection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.soundsteer.sl.R;

import java.util.List;

public class PickerAdapter2 extends RecyclerView.Adapter<PickerAdapter2.TextVH> {
    private Context context;
    private List<String> dataList;
    private RecyclerView recyclerView;

    public PickerAdapter2(Context context, List<String> dataList, RecyclerView recyclerView) {
        this.context = context;
        this.dataList = dataList;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public TextVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.picker_item_layout2, viewGroup, false);
        return new TextVH(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull TextVH holder, int position) {
        // position is captured when the row is bound, so the click listener depends on rows being
        // rebound whenever the list changes, which swapData forces.
        holder.pickerTxt.setText(dataList.get(position));
        holder.pickerTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no RecyclerView was passed in, a tap on a row does nothing.
                if (recyclerView != null) {
                    recyclerView.smoothScrollToPosition(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * notifyDataSetChanged rebinds all rows, which also refreshes the position each click listener
     * has captured.
     */
    public void swapData(List<String> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }


    class TextVH extends RecyclerView.ViewHolder {
        TextView pickerTxt;

        public TextVH(@NonNull View itemView) {
            super(itemView);
            pickerTxt = itemView.findViewById(R.id.picker_item);
        }
    }
}
