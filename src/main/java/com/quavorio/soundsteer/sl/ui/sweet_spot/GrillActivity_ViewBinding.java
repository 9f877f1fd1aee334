/*
 * Attaches click handlers to GrillActivity's back and close icons and keeps each view so unbind
 * can detach it. No fields of the activity are set.
 */
package com.quavorio.soundsteer.sl.ui.sweet_spot;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class GrillActivity_ViewBinding implements Unbinder {
  private GrillActivity target;

  private View eqbackIconView;

  private View eqcloseIconView;

  @UiThread
  public GrillActivity_ViewBinding(GrillActivity target) {
    // Searches from the decor view, so this must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GrillActivity_ViewBinding(final GrillActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the id; the message names the method that needed it.
    view = Utils.findRequiredView(source, R.id.eqbackIcon, "method 'onClickBack'");
    eqbackIconView = view;
    // The debouncing listener drops a rapid second tap, so finish is not requested twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.eqcloseIcon, "method 'imageViewCloseClick'");
    eqcloseIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewCloseClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clears target first, so a repeated unbind fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    eqbackIconView.setOnClickListener(null);
    eqbackIconView = null;
    eqcloseIconView.setOnClickListener(null);
    eqcloseIconView = null;
  }
}
