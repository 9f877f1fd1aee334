/*
 * Wires BassCalibrationGetStartedActivity to its layout. The constructor finds each required view
 * under the source root, casts it and stores it in the activity's field. It then attaches a
 * debouncing click listener that calls the matching handler with the clicked view. Each view is
 * also kept here so that unbind can detach its listener. unbind clears the activity fields and
 * listeners and can succeed only once.
 */
package com.quavorio.soundsteer.sl.ui.RoomEq;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class BassCalibrationGetStartedActivity_ViewBinding implements Unbinder {
  private BassCalibrationGetStartedActivity target;

  private View closeIconView;

  private View backIconView;

  private View getStartedView;

  public BassCalibrationGetStartedActivity_ViewBinding(
      BassCalibrationGetStartedActivity target) {
    // Uses the window's decor view as the lookup root, so this only works after setContentView has
    // inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  public BassCalibrationGetStartedActivity_ViewBinding(
      final BassCalibrationGetStartedActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.closeIcon, "field 'closeIcon' and method 'imageViewCloseClick'");
    target.closeIcon = Utils.castView(view, R.id.closeIcon, "field 'closeIcon'", ImageView.class);
    closeIconView = view;
    // DebouncingOnClickListener drops a repeat tap that arrives before the previous click is
    // handled, so a double tap runs the close handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewCloseClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.backIcon, "field 'backIcon' and method 'onClickBack'");
    target.backIcon = Utils.castView(view, R.id.backIcon, "field 'backIcon'", ImageView.class);
    backIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.get_started, "field 'getStarted' and method 'onClickGetStarted'");
    target.getStarted = Utils.castView(view, R.id.get_started, "field 'getStarted'", Button.class);
    getStartedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGetStarted(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BassCalibrationGetStartedActivity target = this.target;
    // A second unbind call fails here, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeIcon = null;
    target.backIcon = null;
    target.getStarted = null;

    // Removing listeners drops the anonymous classes' references to the activity, so the views no
    // longer keep it reachable.
    closeIconView.setOnClickListener(null);
    closeIconView = null;
    backIconView.setOnClickListener(null);
    backIconView = null;
    getStartedView.setOnClickListener(null);
    getStartedView = null;
  }
}
