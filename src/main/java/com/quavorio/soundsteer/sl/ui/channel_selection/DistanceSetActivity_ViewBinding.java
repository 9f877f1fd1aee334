/*
 * Connects DistanceSetActivity to its layout. Two RecyclerViews for distance and unit, the
 * distance field and the cancel and save labels are found by id and assigned to the activity's
 * fields. Clicks on cancel, save and the edit icon go to cancelClick, saveClick and editClick
 * through debouncing listeners. A lookup throws when an id is missing or the view type differs.
 * unbind nulls the five fields, detaches the three listeners, and throws if called again.
 */
package com.quavorio.soundsteer.sl.ui.channel_selection;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class DistanceSetActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as released.
   */
  private DistanceSetActivity target;

  /**
   * Only the three clickable views are kept, so unbind can detach their listeners.
   */
  private View cancelView;

  private View saveView;

  private View editView;

  /**
   * Searches the window's decor view, so the activity's content view must be set before binding.
   */
  public DistanceSetActivity_ViewBinding(DistanceSetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DistanceSetActivity_ViewBinding(final DistanceSetActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView1 = Utils.findRequiredViewAsType(source, R.id.recyclerViewDistance, "field 'recyclerView1'", RecyclerView.class);
    target.recyclerView2 = Utils.findRequiredViewAsType(source, R.id.recyclerViewUnit, "field 'recyclerView2'", RecyclerView.class);
    target.ediTextDistance = Utils.findRequiredViewAsType(source, R.id.ediTextDistance, "field 'ediTextDistance'", EditText.class);
    view = Utils.findRequiredView(source, R.id.textView16, "field 'textViewCancel' and method 'cancelClick'");
    target.textViewCancel = Utils.castView(view, R.id.textView16, "field 'textViewCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textView17, "field 'textViewSave' and method 'saveClick'");
    target.textViewSave = Utils.castView(view, R.id.textView17, "field 'textViewSave'", TextView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveClick();
      }
    });
    // The edit icon is only a click target; no activity field keeps it.
    view = Utils.findRequiredView(source, R.id.imageView8, "method 'editClick'");
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editClick();
      }
    });
  }

  @Override
  public void unbind() {
    DistanceSetActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView1 = null;
    target.recyclerView2 = null;
    target.ediTextDistance = null;
    target.textViewCancel = null;
    target.textViewSave = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    editView.setOnClickListener(null);
    editView = null;
  }
}
