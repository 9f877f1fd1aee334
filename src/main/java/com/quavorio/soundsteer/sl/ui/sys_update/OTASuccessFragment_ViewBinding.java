/*
 * Binds an OTASuccessFragment to its done button and routes that button's clicks to doneOTA. By
 * default the root is the target's window decor view, so setContentView must already have run.
 * unbind releases the binding.
 */
package com.quavorio.soundsteer.sl.ui.sys_update;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class OTASuccessFragment_ViewBinding implements Unbinder {
  private OTASuccessFragment target;

  private View doneView;

  public OTASuccessFragment_ViewBinding(OTASuccessFragment target) {
    this(target, target.getWindow().getDecorView());
  }

  public OTASuccessFragment_ViewBinding(OTASuccessFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnDone, "field 'done' and method 'doneOTA'");
    target.done = Utils.castView(view, R.id.btnDone, "field 'done'", Button.class);
    doneView = view;
    // Debouncing keeps a quick double tap from calling doneOTA twice, which would start
    // SweetSpotActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.doneOTA();
      }
    });
  }

  @Override
  public void unbind() {
    OTASuccessFragment target = this.target;
    // A repeated unbind throws rather than touching the fields of a screen that is already
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.done = null;

    doneView.setOnClickListener(null);
    doneView = null;
  }
}
