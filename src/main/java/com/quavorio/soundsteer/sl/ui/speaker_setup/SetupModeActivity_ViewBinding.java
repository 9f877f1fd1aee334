/*
 * Connects SetupModeActivity's layout to its back-button field and three click handlers. The
 * one-argument constructor searches the window's decor view, and the two-argument one looks up
 * each view by id and routes its taps through a debouncing listener. The three click views are
 * kept so unbind can detach their listeners, and unbind may run only once.
 */
package com.quavorio.soundsteer.sl.ui.speaker_setup;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class SetupModeActivity_ViewBinding implements Unbinder {
  private SetupModeActivity target;

  private View imageViewBackClickView;

  /**
   * Holds the buttonHeared view so its listener can be cleared in unbind.
   */
  private View buttonHeadClickView;

  private View imageViewCloseClickView;

  public SetupModeActivity_ViewBinding(SetupModeActivity target) {
    // Uses the whole window as the search root, so setContentView must have run before this
    // binding is built.
    this(target, target.getWindow().getDecorView());
  }

  public SetupModeActivity_ViewBinding(final SetupModeActivity target, View source) {
    this.target = target;

    View view;
    // The back icon is both the backButton field and the finishThis click source.
    view = Utils.findRequiredView(source, R.id.imageViewBack, "field 'backButton' and method 'finishThis'");
    target.backButton = Utils.castView(view, R.id.imageViewBack, "field 'backButton'", ImageView.class);
    imageViewBackClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishThis();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonHeared, "method 'buttonHearedClick'");
    buttonHeadClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonHearedClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imageViewClose, "method 'imageViewCloseClick'");
    imageViewCloseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageViewCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    SetupModeActivity target = this.target;
    // A second unbind throws instead of reaching the click views it already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;

    imageViewBackClickView.setOnClickListener(null);
    imageViewBackClickView = null;
    buttonHeadClickView.setOnClickListener(null);
    buttonHeadClickView = null;
    imageViewCloseClickView.setOnClickListener(null);
    imageViewCloseClickView = null;
  }
}
