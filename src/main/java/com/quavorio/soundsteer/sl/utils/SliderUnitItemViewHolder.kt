/*
 * Holds one SliderAdapterUnit item view and finds its picker_item_unit text view once; tvItem is
 * null if absent.
 */
package com.quavorio.soundsteer.sl.utils

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavorio.soundsteer.sl.R

class SliderUnitItemViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
    val tvItem: TextView? = this.itemView.findViewById(R.id.picker_item_unit)
}
