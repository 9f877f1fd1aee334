/*
 * Connects DistanceSetActivity2 to its layout. It looks up the two pickers, the distance field and
 * the cancel and save labels by id, stores them in the activity's fields, and routes clicks on
 * cancel, save and the edit icon to cancelClick, saveClick and editClick. Each lookup throws if
 * the id is missing or the view has the wrong type, and the description string names the field or
 * method in that error. unbind reverses all of this and may run only once.
 */
package com.quavorio.soundsteer.sl.ui.channel_selection;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;
import com.wefika.horizontalpicker.HorizontalPicker;

public class DistanceSetActivity2_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as released.
   */
  private DistanceSetActivity2 target;

  /**
   * Only views that carry listeners are kept, so unbind can detach exactly those listeners.
   */
  private View cancelView;

  private View saveView;

  private View editView;

  /**
   * Searches the whole window's decor view, so the activity's content view must already be set.
   */
  public DistanceSetActivity2_ViewBinding(DistanceSetActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  public DistanceSetActivity2_ViewBinding(final DistanceSetActivity2 target, View source) {
    this.target = target;

    View view;
    target.horizontalPicker1 = Utils.findRequiredViewAsType(source, R.id.picker1, "field 'horizontalPicker1'", HorizontalPicker.class);
    target.horizontalPicker2 = Utils.findRequiredViewAsType(source, R.id.picker2, "field 'horizontalPicker2'", HorizontalPicker.class);
    target.ediTextDistance = Utils.findRequiredViewAsType(source, R.id.ediTextDistance, "field 'ediTextDistance'", EditText.class);
    view = Utils.findRequiredView(source, R.id.textView16, "field 'textViewCancel' and method 'cancelClick'");
    target.textViewCancel = Utils.castView(view, R.id.textView16, "field 'textViewCancel'", TextView.class);
    cancelView = view;
    // Clicks pass through a debouncing listener, which drops rapid repeat clicks before they reach
    // the activity.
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
    DistanceSetActivity2 target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.horizontalPicker1 = null;
    target.horizontalPicker2 = null;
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
