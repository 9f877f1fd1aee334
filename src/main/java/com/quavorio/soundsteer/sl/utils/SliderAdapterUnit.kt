/*
 * Shows a list of strings in RecyclerView items inflated from picker_item_unit_layout, each with
 * an editable text field. setData fills the local list, each bind shows and logs one entry, and
 * Enter or Done saves the text back when it is an Int.
 */
package com.quavorio.soundsteer.sl.utils

import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quavorio.soundsteer.sl.R

class SliderAdapterUnit : RecyclerView.Adapter<SliderUnitItemViewHolder>() {
    var callback: CallbackUnit? = null

    private val data: ArrayList<String> = ArrayList()
    private var rvHorizontalPicker: RecyclerView? = null

    val clickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            if (view != null) {
                callback?.onItemClickedUnit(view)
            }

        }
    }

    interface CallbackUnit {
        fun onItemClickedUnit(view: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SliderUnitItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.picker_item_unit_layout, parent, false)

        return SliderUnitItemViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: SliderUnitItemViewHolder, position: Int) {
        holder.tvItem?.text = data[position]
        // Logs on every bind, including the rebinds that follow each edit.
        Log.d("tvItem", "tvItem = ${data[position]}")
        holder.tvItem?.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Fires on a hardware Enter key or the keyboard's Done action.
                if ((event!=null && (event.keyCode == KeyEvent.KEYCODE_ENTER))
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                    // 当enter键按下的时候，下面代码执行，在这里可以做想要做的事情
                    val tvItem=holder.tvItem?.text.toString()
                    Log.d("tvItem", "tvItem = $tvItem")

                    // A missing text view gives the text "null", which, like empty or non-numeric
                    // text, fails to parse and changes nothing.
                    tvItem.toIntOrNull()?.let { data[position] = it.toString() }
                    // Rebinds all items, so text that was not saved is replaced by the stored
                    // entry.
                    notifyDataSetChanged()
                }
                // Not consuming the event lets default handling go on.
                return false
            }
        })
    }

    /**
     * Replaces the items with a copy of the given list.
     */
    fun setData(data: ArrayList<String>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }
}
