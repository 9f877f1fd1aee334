/*
 * Binds SLOneSearchFragment's WebView and ConstraintLayout fields from the fragment's inflated
 * view and clears them again on unbind. A lookup throws if either id is missing or the view has a
 * different type, and unbind throws if it is called twice.
 */
package com.quavorio.soundsteer.sl.ui.onboard;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quavorio.soundsteer.sl.R;

public class SLOneSearchFragment_ViewBinding implements Unbinder {
  private SLOneSearchFragment target;

  @UiThread
  public SLOneSearchFragment_ViewBinding(SLOneSearchFragment target, View source) {
    this.target = target;

    target.webViewExtendedSplash = Utils.findRequiredViewAsType(source, R.id.webViewExtendedSplash, "field 'webViewExtendedSplash'", WebView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout, "field 'constraintLayout'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SLOneSearchFragment target = this.target;
    // A null target means unbind has already run; clearing target first makes any repeat call
    // fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webViewExtendedSplash = null;
    target.constraintLayout = null;
  }
}
