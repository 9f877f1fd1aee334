/*
 * Connects DistanceSetActivity3 to its layout. It finds the distance and unit fields, the cancel
 * and save labels, the edit icon, an animation container and a save button by id, assigns them to
 * the activity's fields, and routes six clickable views to the activity's handlers. The back and
 * close icons are click targets only, and the animation container is kept as a plain View with no
 * type check. Each lookup throws if its id is absent or, where a cast is made, the view type
 * differs. unbind nulls all seven fields, detaches the six listeners, and refuses a second call.
 */
package com.quavorio.soundsteer.sl.ui.channel_selection;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class DistanceSetActivity3_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as released.
   */
  private DistanceSetActivity3 target;

  /**
   * One reference per clickable view, six in all, so unbind can remove every listener it set.
   */
  private View cancelView;

  private View saveView;

  private View editView;

  private View saveButtonView;

  private View backView;

  private View closeView;

  /**
   * Searches the window's decor view, so the activity must have set its content view before
   * binding.
   */
  public DistanceSetActivity3_ViewBinding(DistanceSetActivity3 target) {
    this(target, target.getWindow().getDecorView());
  }

  public DistanceSetActivity3_ViewBinding(final DistanceSetActivity3 target, View source) {
    this.target = target;

    View view;
    target.ediTextDistance = Utils.findRequiredViewAsType(source, R.id.ediTextDistance, "field 'ediTextDistance'", EditText.class);
    // The unit view is cast to EditText, so the layout must provide an EditText with the
    // textViewUnit id.
    target.textViewUnit = Utils.findRequiredViewAsType(source, R.id.textViewUnit, "field 'textViewUnit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.textView16, "field 'textViewCancel' and method 'cancelClick'");
    target.textViewCancel = Utils.castView(view, R.id.textView16, "field 'textViewCancel'", TextView.class);
    cancelView = view;
    // Each click goes through a debouncing listener, which drops rapid repeat clicks before
    // calling the handler.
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
    view = Utils.findRequiredView(source, R.id.imageView8, "field 'editIcon' and method 'editClick'");
    // editIcon must be an ImageView in the layout.
    target.editIcon = Utils.castView(view, R.id.imageView8, "field 'editIcon'", ImageView.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editClick();
      }
    });
    // No cast is made here, so any View type is accepted for the animation container.
    target.lottie_progress_bar = Utils.findRequiredView(source, R.id.lottieflContainer, "field 'lottie_progress_bar'");
    // The buttonSave button and the textView17 label lead to different handlers, clickSave and
    // saveClick.
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'saveButton' and method 'clickSave'");
    target.saveButton = Utils.castView(view, R.id.buttonSave, "field 'saveButton'", Button.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSave();
      }
    });
    // The back and close icons only receive clicks; no activity field keeps them.
    view = Utils.findRequiredView(source, R.id.imageViewBack, "method 'imageViewBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.UnitsDistancePageClose, "method 'imageViewCloseClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    DistanceSetActivity3 target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ediTextDistance = null;
    target.textViewUnit = null;
    target.textViewCancel = null;
    target.textViewSave = null;
    target.editIcon = null;
    target.lottie_progress_bar = null;
    target.saveButton = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    editView.setOnClickListener(null);
    editView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    backView.setOnClickListener(null);
    backView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
