/*
 * Binds the Bluetooth turn-on button of BTRequiredActivity. The constructor finds the view, stores
 * it in the activity's buttonTurnOnBt field and sends debounced clicks to buttonTurnOnBtClick;
 * unbind undoes this and may run only once.
 */
package com.quavorio.soundsteer.sl.ui.settings;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class BTRequiredActivity_ViewBinding implements Unbinder {
  private BTRequiredActivity target;

  private View buttonTurnOnBtView;

  /**
   * Searches from the window's decor view, so the activity's content view must already be set.
   */
  public BTRequiredActivity_ViewBinding(BTRequiredActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BTRequiredActivity_ViewBinding(final BTRequiredActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonTurnOnBt, "field 'buttonTurnOnBt' and method 'buttonTurnOnBtClick'");
    target.buttonTurnOnBt = Utils.castView(view, R.id.buttonTurnOnBt, "field 'buttonTurnOnBt'", Button.class);
    buttonTurnOnBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonTurnOnBtClick();
      }
    });
  }

  @Override
  public void unbind() {
    BTRequiredActivity target = this.target;
    // A second unbind call throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonTurnOnBt = null;

    // Removing the listener drops the inner class that still refers to the activity.
    buttonTurnOnBtView.setOnClickListener(null);
    buttonTurnOnBtView = null;
  }
}
